/*
 * Receives Android sync requests for contacts accounts and hands each account, with a flag read
 * from the "upload" extra, to the service's account syncer. When the service has no syncer yet,
 * the account and flag are put into the service's accountToSync store to be handled later. The
 * SyncResult is only null-checked; nothing is recorded in it.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.cysadex.contacts.ContactsSyncService;

import java.util.Objects;

public final class ContactsSyncAdapter extends AbstractThreadedSyncAdapter {
    public static final TaggedLogger log = new TaggedLogger(ContactsSyncAdapter.class);
    public final ContactsSyncService syncService;

    public ContactsSyncAdapter(Context context, boolean autoInitialize, ContactsSyncService contactsSyncService) {
        super(context, autoInitialize);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(contactsSyncService, "parentSyncService");
        this.syncService = contactsSyncService;
    }

    @Override 
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        Intrinsics.checkNotNullParameter(account, "account");
        Intrinsics.checkNotNullParameter(extras, "extras");
        Intrinsics.checkNotNullParameter(authority, "authority");
        Intrinsics.checkNotNullParameter(provider, "provider");
        Intrinsics.checkNotNullParameter(syncResult, "syncResult");
        // The flag is true only when the key is present and its boolean value is true; a missing
        // key leaves uploadChanges false.
        boolean containsKey = extras.containsKey("upload");
        boolean uploadChanges = false;
        if (containsKey && extras.getBoolean("upload")) {
            uploadChanges = true;
        }
        ContactsSyncService contactsSyncService = this.syncService;
        Objects.requireNonNull(contactsSyncService);
        Intrinsics.checkNotNullParameter(account, "account");
        // The syncer is read once into a local, so the null check and the call use the same
        // reference.
        VoicemailHelper accountSyncer = contactsSyncService.accountSyncer;
        if (accountSyncer != null) {
            Intrinsics.checkNotNull(accountSyncer);
            accountSyncer.onAccountSync(account, uploadChanges);
            return;
        }
        // No syncer yet: remember the account until one is available.
        contactsSyncService.accountToSync.put(account, uploadChanges);
    }
}
