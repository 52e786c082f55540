package max

import androidx.fragment.app.Fragment

/** One page of a tabbed view: its fragment, the title on its tab and which tab it is. */
data class TabEntry(val fragment: Fragment, val title: String, val kind: Tab)
