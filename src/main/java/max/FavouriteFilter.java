/*
 * RxJava predicate that keeps a favourite when the controller's preferences have filtering turned
 * off, have no filter ids, or list the favourite's id.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import io.reactivex.functions.Predicate;
public final class FavouriteFilter<T> implements Predicate {
    public final FavouritesController controller;

    public FavouriteFilter(FavouritesController favouritesController) {
        this.controller = favouritesController;
    }

    @Override
    public boolean test(Object o) {
        FavouriteEntity favouriteEntity = (FavouriteEntity) o;
        Intrinsics.checkNotNullParameter(favouriteEntity, "favourite");
        FavouritesController favouritesController = this.controller;
        boolean z = true;
        if (favouritesController.preferences.isFilterEnabled()) {
            String youMentionWeMatter = favouritesController.preferences.getFilterIds();
            boolean z2 = youMentionWeMatter == null || youMentionWeMatter.length() == 0;
            // Only a non-empty comma-separated id list restricts the favourites
            if (!z2) {
                // Ids are matched as exact strings after splitting on commas: with "3,7", id 7
                // passes and id 5 is dropped; with "3, 7" the part is " 7", so id 7 is dropped.
                z = CollectionsKt.e0(new Regex(",").split(youMentionWeMatter, 0)).contains(String.valueOf(favouriteEntity.id));
            }
        }
        return z;
    }
}
