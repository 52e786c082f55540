package max

import android.view.ContextMenu
import android.view.Menu
import android.view.View

/**
 * Subclass of LifecycleLoggingActivity which additionally tracks whether or not one
 * of the child views has a long click context menu open
 */
abstract class ContextMenuTrackingView : LifecycleLoggingActivity() {

    /**
     * Tracks whether or not any of this view's children have an open context menu
     */
    var contextMenuShown: Boolean = false

    override fun onContextMenuClosed(menu: Menu) {
        super.onContextMenuClosed(menu)
        // Any context menu closing clears the flag, even if another was opened later.
        contextMenuShown = false
    }

    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo)
        // Set after super, so the flag is raised only once the menu has been built.
        contextMenuShown = true
    }
}
