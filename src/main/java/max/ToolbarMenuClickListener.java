/*
 * Click listener that reports a toolbar click to the host's window callback as a menu item
 * selection, reusing one item built in the constructor.
 */
package max;

import android.view.View;
import android.view.Window;

public class ToolbarMenuClickListener implements View.OnClickListener {
    public final ToolbarHost host;
    public final p3 homeMenuItem;

    public ToolbarMenuClickListener(ToolbarHost toolbarHost) {
        this.host = toolbarHost;
        this.homeMenuItem = new p3(toolbarHost.toolbar.getContext(), 0, android.R.id.home, 0, toolbarHost.title);
    }

    @Override
    public void onClick(View view) {
        Window.Callback callback = this.host.windowCallback;
        // A click is dropped unless the host has a window callback and its menu is prepared.
        if (callback != null && this.host.menuPrepared) {
            callback.onMenuItemSelected(0, this.homeMenuItem);
        }
    }
}
