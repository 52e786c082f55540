package max;

import android.view.View;

import java.util.List;

import io.reactivex.functions.Consumer;

/**
 * Shows the loaded favourites in the favourites row of the contacts list, or its empty text when
 * there are none.
 */
public final class ItemHandler implements Consumer<List<FavouriteEntity>> {
    public final ContactsListAdapter adapter;

    public ItemHandler(ContactsListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void accept(List<FavouriteEntity> favourites) {
        adapter.favouritesAdapter.update(favourites);
        boolean empty = favourites.isEmpty();
        if (adapter.emptyFavouritesView != null) {
            adapter.emptyFavouritesView.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
        if (adapter.favouritesRecyclerView != null) {
            adapter.favouritesRecyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
        }
    }
}
