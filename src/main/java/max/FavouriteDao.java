/*
 * Writes are plain void calls. Reads come back as Flowable or LiveData streams that may emit many
 * lists, as a Maybe that can end without a row, or as a Single holding one list.
 */
package max;

import androidx.lifecycle.LiveData;

import java.util.List;

import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Single;

/**
 * Room DAO of the favourites table; FavouriteDaoImpl implements it.
 */
public interface FavouriteDao {
    void insert(FavouriteEntity favourite);

    void deleteByLookupUri(String uri);

    void deleteByGroupId(Long gId);

    void updateContactId(String lookupUri, long contactId);

    void updateLookupUri(String oldUri, String newUri);

    void updatePresenceLevel(Integer level, String jid);

    void updateJid(String lookupUri, String jid);

    /**
     * Name comes before lookupUri here, while updateJid and updateContactId take lookupUri first.
     */
    void updateName(String name, String lookupUri);

    void updateGroupName(String groupName, Long gId);

    void deleteAll();

    Flowable<List<FavouriteEntity>> getAllFlowable();

    LiveData<List<FavouriteEntity>> getAllLiveData();

    Maybe<FavouriteEntity> getByLookupUri(String uri);

    Maybe<FavouriteEntity> getByGroupId(Long gId);

    Maybe<FavouriteEntity> getByJid(String jid);

    Single<List<FavouriteEntity>> getAll();
}
