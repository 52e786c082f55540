package max;

import android.accounts.Account;

import java.util.Set;

/**
 * Starts contact syncs for bound clients and the sync adapter, and names the syncs running.
 */
public interface VoicemailHelper {
    /** Applies the contact update flags directly when alwaysUpdateContact is set, else syncs what is stale. */
    void requestSync(boolean alwaysUpdateContact);

    void performSync(boolean isTopActivity);

    /** The IDs of the contact syncs in progress. */
    Set<String> getContactIds();

    void onAccountSync(Account account, boolean isTopActivity);
}
