/*
 * Click handler that opens the item just after the first visible row of the screen's list, and
 * does nothing once that position is past the adapter's last item.
 */
package max;

import android.view.View;

public class NextItemClickListener implements View.OnClickListener {
    public final ItemListScreen fragment;
    public final ItemProvider items;

    public NextItemClickListener(ItemListScreen fragment, ItemProvider items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public void onClick(View view) {
        int nextItemPosition = fragment.layoutManager().findFirstVisibleItemPosition() + 1;
        // Example: with row 3 first visible and 5 items, position 4 is opened; with 4 items
        // nothing happens.
        if (nextItemPosition < fragment.recyclerView.getAdapter().getItemCount()) {
            fragment.openItem(items.getItem(nextItemPosition));
        }
    }
}
