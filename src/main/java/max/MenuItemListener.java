package max;

import android.view.MenuItem;

/**
 * Callbacks for an item of a menu.
 */
public interface MenuItemListener {

  /**
   * Each callback gets the menu together with the item concerned.
   */
  void onItemSelected(AppMenu menu, MenuItem item);

  void onItemHovered(AppMenu menu, MenuItem item);
}
