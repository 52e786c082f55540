/*
 * Presenter contract that receives a Menu. Its callback type exposes item data and is told which
 * item was invoked and at what index.
 */
package max;

import android.view.Menu;
import android.view.MenuItem;

public interface MenuPresenter {

    interface MenuItemCallback {
        MenuItem getItemData();

        void onItemInvoked(MenuItem menuItem, int index);
    }

    void setMenu(Menu menu);
}
