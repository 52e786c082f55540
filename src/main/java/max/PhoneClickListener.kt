package max

import android.view.View
import com.cysadex.ctd.frontend.CallbackNumbersActivity

/**
 * Click on a My Phones row: remembers the row's name, number and position as the activity's
 * dialog state and opens the edit/delete menu for it.
 */
class PhoneClickListener(
    private val adapter: MyPhonesAdapter,
    private val name: String?,
    private val number: String?,
    private val position: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        val activity = adapter.context as CallbackNumbersActivity
        val config = CallbackNumbersActivity.MyPhonesConfig(position, name, number, true)
        activity.myPhonesConfig = config
        adapter.showContextMenu(config)
    }
}
