package max;

import androidx.lifecycle.LiveData;

import java.util.List;

/**
 * Room DAO of the AdditionalIdentityModel table, handed out by AppDatabase.identityDao().
 */
public interface AdditionalIdentityDao {
    /** Every stored identity; updates while observed. */
    LiveData<List<AdditionalIdentity>> getLiveIdentities();

    /** Replaces the stored identities with the given ones, in one transaction. */
    void replaceAll(List<AdditionalIdentity> identities);
}
