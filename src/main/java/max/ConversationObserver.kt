package max

import android.database.ContentObserver
import android.os.Handler
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.im.frontend.IMActivity
import com.cysadex.im.frontend.IMFragment

/**
 * Watches IMActivity's group conversation and tells its history fragment when it changes.
 */
class ConversationObserver(private val activity: IMActivity, handler: Handler) : ContentObserver(handler) {
    override fun onChange(selfChange: Boolean) {
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.history) as IMFragment?
        fragment?.onConversationsChanged()
    }
}
