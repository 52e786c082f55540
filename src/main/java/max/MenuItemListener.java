package max;

import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;

/**
 * Callbacks for an item of a menu.
 */
public interface MenuItemListener {

  /**
   * Each callback gets the menu together with the item concerned.
   */
  void onItemSelected(MenuBuilder menu, MenuItem item);

  void onItemHovered(MenuBuilder menu, MenuItem item);
}
