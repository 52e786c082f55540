package max

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

/**
 * Holds the rating page's fragment manager, the bundle its fragments are stored in, and the
 * rating data the fragments report to.
 */
class FeatureFragmentsManager(activity: FragmentActivity) {

    val fragmentManager: FragmentManager by lazy { activity.supportFragmentManager }
    var fragmentsBundle: Bundle? = null
    var ratingData: RatingData? = null

    companion object {
        /** The bottom-bar features the user can rate: those currently visible. */
        val features: List<Tab>
            get() = listOf(Tab.CONTACTS, Tab.PHONE, Tab.CHAT, Tab.MEETINGS).filter { it.isVisible() }
    }
}
