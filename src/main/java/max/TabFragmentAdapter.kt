package max

import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * A fragment adapter for a tabbed view that keeps track of the fragments it has instantiated.
 */
abstract class TabFragmentAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {
    /**
     * Keyed by tab position and holds only fragments that are currently instantiated.
     */
    val fragments = SparseArray<Fragment>()

    /**
     * Finds the first instantiated fragment that is an instance of the given class.
     * @param fragmentClass the class of the fragment to find
     * @return the fragment, or null if none is found
     */
    fun <T : Fragment?> findFragment(fragmentClass: Class<T>): T? {
        // Scans in ascending position order, so the match at the lowest position wins.
        var i = 0
        val fragmentSize = fragments.size()
        while (i < fragmentSize) {
            val fragment = fragments.valueAt(i)
            if (fragmentClass.isInstance(fragment)) {
                return fragment as T
            }
            i++
        }
        return null
    }

    override fun destroyItem(container: ViewGroup, position: Int, newObject: Any) {

        // Dropped from the map before the fragment is destroyed.
        fragments.remove(position)
        super.destroyItem(container, position, newObject)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position) as Fragment
        // super may return an existing fragment; storing it again keeps the map matching the live
        // fragments.
        fragments.put(position, fragment)
        return fragment
    }
}
