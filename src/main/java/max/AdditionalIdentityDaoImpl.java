package max;

import androidx.room.RoomDatabase;

/**
 * Implementation of AdditionalIdentityDao over the database that AppDatabase_Impl passes in.
 */
public final class AdditionalIdentityDaoImpl implements AdditionalIdentityDao {
    public final RoomDatabase db;

    public AdditionalIdentityDaoImpl(RoomDatabase db) {
        this.db = db;
    }
}
