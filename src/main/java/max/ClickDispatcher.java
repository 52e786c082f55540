/*
 * One click listener class serves several click sites, picked by the index given at construction.
 * target and item carry the adapter and view holder that are passed along.
 */
package max;

import android.view.View;

public final class ClickDispatcher implements View.OnClickListener {
    public final int index;
    public final Object target;
    public final Object item;

    @Override
    public final void onClick(View view) {
        // Indexes 0, 1 and 2 each call OverlayFavouritesAdapter.onItemClick with the casts below.
        // Any other index throws a NullPointerException through throw null.
        int i = this.index;
        if (i == 0) {
            OverlayFavouritesAdapter.onItemClick((OverlayFavouritesAdapter) this.target, (OverlayFavouritesAdapter.ItemViewHolder) this.item);
        } else if (i == 1) {
            OverlayFavouritesAdapter.onItemClick((OverlayFavouritesAdapter) this.target, (OverlayFavouritesAdapter.ItemViewHolder) this.item);
        } else if (i == 2) {
            OverlayFavouritesAdapter.onItemClick((OverlayFavouritesAdapter) this.target, (OverlayFavouritesAdapter.ItemViewHolder) this.item);
        } else {
            throw null;
        }
    }

    public ClickDispatcher(int index, Object target, Object item) {
        this.index = index;
        this.target = target;
        this.item = item;
    }
}
