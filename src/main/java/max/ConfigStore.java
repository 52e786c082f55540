package max;

import androidx.lifecycle.LiveData;

import java.util.List;

/**
 * Koin single (ConfigStoreFromFavouriteDao_Factory) over the favourites table: the favourites to show, and
 * clearing them all at logout (DeleteFavouritesCallable).
 */
public final class ConfigStore {
    public static final TaggedLogger logger = new TaggedLogger(ConfigStore.class);

    public final FavouriteDao favouriteDao;

    public ConfigStore(FavouriteDao favouriteDao) {
        this.favouriteDao = favouriteDao;
    }

    public LiveData<List<FavouriteEntity>> getFavourites() {
        return favouriteDao.getAllLiveData();
    }

    public void deleteAll() {
        favouriteDao.deleteAll();
    }
}
