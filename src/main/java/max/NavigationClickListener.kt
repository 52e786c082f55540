package max

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment

/**
 * Toolbar navigation (back arrow) click: acts as Back on the host activity, or on the activity
 * of the host fragment.
 */
class NavigationClickListener(private val host: Any) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (host) {
            is Activity -> host.onBackPressed()
            is Fragment -> host.activity?.onBackPressed()
        }
    }
}
