/*
 * Backs a fragment pager with a growing list of tab entries, serving each page's fragment and
 * title from the entry at that position.
 */
package max

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/** Pages for the phone tabs, in the order they were added. */
class VoicemailTabPagerAdapter(fragmentManager: FragmentManager) : TabFragmentAdapter(fragmentManager) {
    val items = mutableListOf<TabEntry>()

    fun addTab(entry: TabEntry) {
        items.add(entry)
        // Each add signals a data change, so the new count and pages are read again.
        notifyDataSetChanged()
    }

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): Fragment = items[position].fragment

    override fun getPageTitle(position: Int): CharSequence = items[position].title
}
