/*
 * Updates and deletes CommPortal contacts in the device contacts store. Changes are batched in a
 * BatchOperations on the app's ContentResolver, and triggerSync then applies the batch and asks a
 * VoicemailHelper to sync. Updates build ContactData from the given details, plus a ContactsGroup
 * keyed by the stored SIP username. Deletes resolve the raw contact id from the lookup URI, delete
 * or mark that contact, lower a stored contact count, and then remove each of the contact's IM
 * addresses from chat.
 */
package max;

import org.koin.java.KoinJavaComponent;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import kotlin.jvm.internal.Intrinsics;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import java.util.ArrayList;

public final class CommPortalContactEditor implements KoinComponent {
    public final Context context;
    public final ContactRepository contactDisplayUtils;
    public final ContactsSyncer contactManager;
    public final ContentResolver contentResolver;
    public final RawContactResolver rawContactUtils;
    public final PpsDataStore sipStore;
    public static final TaggedLogger LOG = new TaggedLogger(CommPortalContactEditor.class);

    public CommPortalContactEditor(Context context, ContactRepository contactDisplayUtils, ContactsSyncer contactManager, RawContactResolver rawContactUtils, PpsDataStore sipStore) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(contactDisplayUtils, "contactDisplayUtils");
        Intrinsics.checkNotNullParameter(contactManager, "contactManager");
        Intrinsics.checkNotNullParameter(rawContactUtils, "rawContactUtils");
        Intrinsics.checkNotNullParameter(sipStore, "sipStore");
        this.context = context;
        this.contactDisplayUtils = contactDisplayUtils;
        this.contactManager = contactManager;
        this.rawContactUtils = rawContactUtils;
        this.sipStore = sipStore;
        // Resolved once and reused, so every batch this instance builds shares one resolver.
        ContentResolver contentResolver = context.getContentResolver();
        Intrinsics.checkNotNullExpressionValue(contentResolver, "context.contentResolver");
        this.contentResolver = contentResolver;
    }

    /**
     * Reads the persisted count of CommPortal contacts through AccountTypes, passing 0 as the
     * default.
     */
    public final int getCommPortalContactCount() {
        return AccountTypes.getInt("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.NumberCpContacts", 0);
    }

    /**
     * The batch is applied even when the helper is null; only the sync request is skipped, and a
     * warning is logged.
     */
    public final void triggerSync(BatchOperations batch, VoicemailHelper contactsInterface) {
        batch.applyAll();
        if (contactsInterface != null) {
            contactsInterface.requestSync(true);
        } else {
            LOG.warn("Contacts interface is null - unable to trigger a contact sync");
        }
    }

    @Override
    public Koin getKoin() {
        return KoinJavaComponent.getKoin();
    }

    /**
     * contactId may be null; it is then passed to updateRawContact as 0. details must be non-null.
     */
    public final void updateContact(VoicemailHelper contactsInterface, Long contactId, ArrayList<ContactAddressItem> details) {
        Intrinsics.checkNotNullParameter(details, "details");
        ContactData data = ContactData.fromDetails(this.context, contactId, details);
        Object batchCompanion = BatchOperations.Companion;
        ContentResolver contentResolver = this.contentResolver;
        BatchOperations ops = new BatchOperations(contentResolver, "update contact");
        String username = this.sipStore.getUsername();
        Context context = this.context;
        // Throws NullPointerException when no SIP username is stored, before any row is touched.
        Intrinsics.checkNotNull(username);
        ContactsGroup group = new ContactsGroup(context, username);
        // ops is handed in so that the changes this call makes are applied together by triggerSync
        // on the next line.
        this.contactManager.updateRawContact(this.contentResolver, data, contactId != null ? contactId.longValue() : 0L, ops, false, group);
        triggerSync(ops, contactsInterface);
    }

    /**
     * Two separate try blocks. If the contact deletion fails, the failure is logged and the chat
     * cleanup still runs. If the chat cleanup fails, nothing done to the contact is undone.
     */
    public final void deleteContact(VoicemailHelper contactsInterface, Uri lookupUri, String mailboxNumber) {
        Intrinsics.checkNotNullParameter(lookupUri, "lookupUri");
        Intrinsics.checkNotNullParameter(mailboxNumber, "mailboxNumber");
        LOG.info("Delete contact with key: " + lookupUri);
        try {
            long rawContactId = this.rawContactUtils.getCommPortalContactRawId(lookupUri, mailboxNumber);
            ContentResolver contentResolver = this.contentResolver;
            BatchOperations ops = new BatchOperations(contentResolver, "delete contact");
            this.contactManager.deleteOrMarkContact(this.contentResolver, rawContactId, ops, false, null, false);
            triggerSync(ops, contactsInterface);
            // The count is read after the sync request and lowered only while positive, so it
            // never goes below zero. Any exception earlier in this block skips the decrement.
            int count = getCommPortalContactCount();
            if (count > 0) {
                AccountTypes.putInt("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.NumberCpContacts", count - 1);
            }
        } catch (Exception e) {
            LOG.warn("Unable to delete CommPortal contact with look-up key: " + lookupUri + " due to: " + e);
        }
        try {
            // Each IM address gets its own DeleteChatReceiver, which logs that deletion's outcome.
            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one.
            for (String address : (ArrayList<String>) (ArrayList) this.contactDisplayUtils.getImAddresses(lookupUri)) {
                DeleteChatReceiver receiver = new DeleteChatReceiver(address, new Handler());
                ConversationUris.deleteChatContact(this.context, address, receiver);
            }
        } catch (Exception e2) {
            LOG.warn("Unable to delete chat contact with look-up key: " + lookupUri + " due to: " + e2);
        }
    }
}
