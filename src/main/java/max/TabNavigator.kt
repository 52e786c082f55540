package max

import android.content.Context
import android.content.Intent
import com.cysadex.main.frontend.MainActivity

/**
 * Opens the main tab screen on a given tab.
 */
object TabNavigator {
    /** Starts MainActivity on [tab] ("TabId" extra), adding [flags] to the intent (0 for none). */
    @JvmStatic
    fun showTab(context: Context, tab: Tab, flags: Int) {
        val intent = Intent(context, MainActivity::class.java)
        intent.putExtra("TabId", tab)
        intent.addFlags(flags)
        context.startActivity(intent)
    }
}
