package max

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/** Pages of the add-call screen, in the order of its bottom tabs: contacts, call log, dialer. */
class AddCallTabAdapter(fragmentManager: FragmentManager) : TabFragmentAdapter(fragmentManager) {

    override fun getCount(): Int = 3

    override fun getItem(position: Int): Fragment = when (position) {
        0 -> ContactsListFragment()
        1 -> CallListFragment()
        else -> DialerFragment()
    }
}
