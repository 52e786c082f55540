/*
 * Adapts a MenuBuilder's items to a list view while hiding the one item that equals menu.v.
 * updateSkipPosition finds that item's index, and the count, the lookups and the view binding all
 * shift around it. It runs at construction and before every data-set change notification, so the
 * hidden slot keeps up with the menu.
 */
package max;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.view.menu.ListMenuItemView;

import java.util.ArrayList;

// Adapter for a list of menu items.
public class MenuAdapter extends BaseAdapter {
    public MenuBuilder menu;
    public boolean forceShowIcon;
    public int skipPosition = -1;
    public final int itemLayoutRes;
    public final boolean showAll;
    public final LayoutInflater inflater;

    public MenuAdapter(MenuBuilder menu, LayoutInflater inflater, boolean showAll, int itemLayoutRes) {
        this.showAll = showAll;
        this.inflater = inflater;
        this.menu = menu;
        this.itemLayoutRes = itemLayoutRes;
        updateSkipPosition();
    }

    public void updateSkipPosition() {
        // skipPosition becomes the index of menu.v in menu.j, or -1 when menu.v is null or not
        // found.
        MenuItemImpl expanded = menu.v;
        if (expanded != null) {
            menu.i();
            ArrayList<MenuItemImpl> items = menu.j;
            int count = items.size();
            for (int i = 0; i < count; i++) {
                MenuItemImpl thisTime = items.get(i);
                if (thisTime == expanded) {
                    skipPosition = i;
                    return;
                }
            }
        }
        skipPosition = -1;
    }

    @Override
    public MenuItemImpl getItem(int position) {
        ArrayList<MenuItemImpl> items;
        if (showAll) {
            menu.i();
            items = menu.j;
        } else {
            items = menu.l();
        }
        // Example: with items A, B, C, D and C at skipPosition 2, position 2 maps to index 3 (D)
        // and getCount returns 3.
        if (skipPosition >= 0 && position >= skipPosition) {
            ++position;
        }
        return items.get(position);
    }

    @Override
    public int getCount() {
        ArrayList<MenuItemImpl> items;
        if (showAll) {
            menu.i();
            items = menu.j;
        } else {
            items = menu.l();
        }
        if (skipPosition < 0) {
            return items.size();
        }
        return items.size() - 1;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A given row view is reused. The layout must inflate a ListMenuItemView that also
            // implements MenuView.ItemView, or the casts below fail.
            convertView = inflater.inflate(this.itemLayoutRes, parent, false);
        }
        int id = getItem(position).b;
        // The first row compares its b with itself, so it never gets a divider. Later rows get one
        // when menu.m() is true and their b differs from the row above.
        int lastId = (position - 1) >= 0 ? getItem(position - 1).b : id;
        ((ListMenuItemView) convertView)
                .setGroupDividerEnabled(menu.m() && id != lastId);
        MenuView.ItemView itemView = (MenuView.ItemView) convertView;

        if (this.forceShowIcon) {
            ((ListMenuItemView) convertView).setForceShowIcon(true);
        }

        itemView.initialize(getItem(position), 0);

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Recomputed first so getCount and getItem agree with the menu when the list redraws.
        updateSkipPosition();
        super.notifyDataSetChanged();
    }
}
