package max;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.cysadex.contacts.ContactsSyncService;

import java.util.Objects;

/**
 * Forwards each sync request to the service's account syncer. The framework calls onPerformSync on
 * a background thread.
 */
public final class ContactsSyncAdapter extends AbstractThreadedSyncAdapter {
    public static final TaggedLogger log = new TaggedLogger(ContactsSyncAdapter.class);
    public final ContactsSyncService syncService;

    public ContactsSyncAdapter(Context context, boolean autoInitialize, ContactsSyncService contactsSyncService) {
        super(context, autoInitialize);
        Intrinsics.e(context, "context");
        Intrinsics.e(contactsSyncService, "parentSyncService");
        this.syncService = contactsSyncService;
    }

    @Override 
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        Intrinsics.e(account, "account");
        Intrinsics.e(extras, "extras");
        Intrinsics.e(authority, "authority");
        Intrinsics.e(provider, "provider");
        Intrinsics.e(syncResult, "syncResult");
        // If the upload extra is missing or false, the sync runs without uploading changes.
        boolean containsKey = extras.containsKey("upload");
        boolean uploadChanges = false;
        if (containsKey && extras.getBoolean("upload")) {
            uploadChanges = true;
        }
        ContactsSyncService contactsSyncService = this.syncService;
        Objects.requireNonNull(contactsSyncService);
        Intrinsics.e(account, "account");
        // When a syncer exists, it syncs straight away with the upload flag.
        AccountSyncer accountSyncer = contactsSyncService.accountSyncer;
        if (accountSyncer != null) {
            Intrinsics.c(accountSyncer);
            accountSyncer.syncAccount(account, uploadChanges);
            return;
        }
        // No syncer yet: remember the account until one is available.
        contactsSyncService.accountToSync.put(account, uploadChanges);
    }
}
