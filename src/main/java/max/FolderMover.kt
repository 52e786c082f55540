package max

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.cysadex.main.frontend.MainActivity

/**
 * Moves the user to a folder: starts the main screen (or another activity) with extras and intent
 * flags, opening it at a tab via the "TabId" extra. Remembers the tab last selected.
 */
object FolderMover {
    private var lastSelectedTab: Tab? = null

    /** The main screen, where folders are shown as tabs. */
    fun defaultTarget(): Class<*> = MainActivity::class.java

    fun launch(context: Context, target: Class<*>, extras: Bundle?, flags: Int) {
        val intent = Intent(context, target)
        if (extras != null) intent.putExtras(extras)
        intent.addFlags(flags)
        context.startActivity(intent)
    }

    /** Opens the main screen at [tab]. */
    fun moveToTab(context: Context, tab: Tab, flags: Int) {
        val extras = Bundle()
        extras.putSerializable("TabId", tab)
        launch(context, defaultTarget(), extras, flags)
    }

    fun onTabSelected(tab: Tab?) {
        lastSelectedTab = tab
    }

    fun lastTab(): Tab? = lastSelectedTab
}
