/*
 * Uploads locally changed contacts of the account to the server. doWork queries raw contacts that
 * are dirty, belong to this account's mailbox number and account type, and have sync1 NULL, then
 * hands the cursor to processDirtyContacts. That method turns the rows into Contact objects, sorts
 * them into contact updates and one batch of deletions, sends each request and marks every sent
 * contact clean. Contacts cleaned in one run are kept in lastSyncedContacts, which the next run
 * uses to catch a contact that comes back dirty unchanged.
 */
package max;

import org.koin.java.KoinJavaComponent;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.io.CloseableKt;
import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;
import max.SyncContacts.Contact;

@SuppressLint({"UseSparseArrays"})
public final class ContactsUploadWorkItem extends WorkItem {
    // Raw contact id to the contact as it was sent and cleaned in the previous run only; replaced
    // as a whole at the end of each processDirtyContacts call.
    public HashMap<Long, Contact> lastSyncedContacts = new HashMap<>();

    public ContactsUploadWorkItem(WorkItemParameters parameters) {
        super(parameters, "SendContactsToServerWorkItem", 2048L, 0L);
        Intrinsics.checkNotNullParameter(parameters, "parameters");
    }

    @Override
    public long doWork() {
        this.log.debug("SendContactsToServerWorkItem.doWork");

        // The resolver comes from the Koin root scope; the query below uses its content resolver
        // and its logger.
        RawContactResolver resolver = (RawContactResolver) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(RawContactResolver.class), null, null);
        String accountNumber = this.account.mailboxNumber;
        Objects.requireNonNull(resolver);
        Intrinsics.checkNotNullParameter(accountNumber, "accountNumber");
        TaggedLogger log = RawContactResolver.log;
        Uri uri = RawContacts.CONTENT_URI;
        String[] projection = {"deleted", "sourceid", "_id"};
        // Placeholders in order: dirty = 1, the account's mailbox number as account name, and the
        // app's account type.
        String[] selectionArgs = {"1", accountNumber, AccountTypes.ACCOUNT_TYPE};
        Cursor cursor = resolver.contentResolver.query(uri, projection,
                "dirty = ? AND account_name = ? AND account_type = ? AND sync1 is NULL", selectionArgs, null);
        // Logs 0 when the provider returned no cursor.
        log.debug("Found " + (cursor != null ? cursor.getCount() : 0) + " dirty contacts");

        if (cursor != null) {
            try {
                // processDirtyContacts expects the cursor to be on its first row already, so an
                // empty result skips it.
                if (cursor.moveToFirst()) {
                    this.processDirtyContacts(cursor);
                }
            } catch (Throwable e) {
                try {
                    throw e;
                } finally {
                    // On failure the cursor is closed with the error attached and the error is
                    // rethrown, so the normal close below is not reached.
                    CloseableKt.closeFinally(cursor, e);
                }
            }
        }

        // Normal close; closeFinally does nothing for a null cursor.
        CloseableKt.closeFinally(cursor, null);
        return 0L;
    }

    public final void processDirtyContacts(Cursor cursor) {
        TaggedLogger logger = this.log;
        int count = cursor.getCount();
        Contact[] contactArr = new Contact[count];
        // Collects the contacts cleaned in this run; it becomes lastSyncedContacts at the end.
        HashMap<Long, Contact> hashMap = new HashMap<>();
        // Reads count rows starting at the cursor's current row; each Contact is built from the
        // row the cursor is on, then the cursor moves on.
        for (int i = 0; i < count; i++) {
            TaggedLogger logger2 = this.log;
            Context session = this.account.context;
            contactArr[i] = new Contact(session, cursor);
            cursor.moveToNext();
        }
        ArrayList requests = new ArrayList();
        ArrayList<Contact> deletedContacts = new ArrayList<>();
        ContactMatcher contactMatcher = this.requestManager.contactMatcher;
        for (int i2 = 0; i2 < count; i2++) {
            boolean send = true;
            Contact contact2 = contactArr[i2];
            TaggedLogger logger3 = this.log;
            Intrinsics.checkNotNull(contact2);
            Long l = contact2.rawContactId;
            // A contact is a spin when the previous run sent and cleaned an equal contact under
            // the same raw id. Example: run 1 sends raw contact 7 and cleans it; if contact 7 is
            // dirty again with identical data in run 2, it is deleted here instead of being sent.
            Contact contact3 = this.lastSyncedContacts.get(l);
            // The same contact was already sent last time and is dirty again
            if (contact3 != null && Intrinsics.areEqual(contact3, contact2)) {
                this.log.error(CommonUtils.newStringBuilder("contact is causing a spin, delete: ").append(contact2.describe()).toString());
                ContentResolver contentResolver = this.account.context.getContentResolver();
                Object batchCompanion = BatchOperations.Companion;
                Intrinsics.checkNotNullExpressionValue(contentResolver, "contentResolver");
                // The spin delete goes through its own batch, applied at once, before any request
                // is sent; the contact is neither sent nor remembered in this run.
                BatchOperations batchOperations = new BatchOperations(contentResolver, "spin contact", 400);
                Uri contentUri = RawContacts.CONTENT_URI;
                Long rawContactId = contact2.rawContactId;
                Intrinsics.checkNotNull(rawContactId);
                Uri uri = ContentUris.withAppendedId(contentUri, rawContactId);
                Intrinsics.checkNotNullExpressionValue(uri, "ContentUris.withAppended\u2026  contact.rawContactId!!)");
                RawContactWriter.Companion writer = RawContactWriter.Companion;
                ContentProviderOperation build = ContentProviderOperation.newDelete(writer.syncAdapterUri(uri, true)).withYieldAllowed(true).build();
                Intrinsics.checkNotNullExpressionValue(build, "ContentProviderOperation\u2026ieldAllowed(true).build()");
                batchOperations.add(build);
                batchOperations.applyAll();
            } else {
                TaggedLogger logger4 = this.log;
                if (!contact2.deleted) {
                    // A serializer is built for each non-deleted contact, but it is queued only if
                    // send is still true afterwards.
                    ContactJsonSerializer serializer = new ContactJsonSerializer(contact2);
                    String phoneNumber = contact2.uid;
                    // A contact with no server UID yet is sent only if the matcher finds no match.
                    // It is then added to the matcher, so a later matching contact in this run is
                    // skipped, and the next fetch gives the matched raw contact the server's UID.
                    if (phoneNumber == null || phoneNumber.length() == 0) {
                        TaggedLogger logger5 = this.log;
                        Objects.requireNonNull(contactMatcher);
                        Intrinsics.checkNotNullParameter(contact2, "contact");
                        TaggedLogger matcherLog = ContactMatcher.log;
                        String matcherPhoneNumber = contact2.uid;
                        if ((matcherPhoneNumber == null || matcherPhoneNumber.length() == 0) && contactMatcher.findMatch(contact2) == null) {
                            matcherLog.debug(CommonUtils.newStringBuilder("add contact ").append(contact2.rawContactId).toString());
                            contactMatcher.contacts.add(contact2);
                        } else {
                            send = false;
                        }
                    }
                    if (send) {
                        TaggedLogger logger6 = this.log;
                        CommonUtils.newStringBuilder("send contact to server: ").append(contact2.rawContactId).toString();
                        // The serializer itself is the request queued for upload.
                        requests.add(serializer);
                    }
                } else {
                    // For deleted contacts the flag is reversed: false means report the deletion.
                    // Only deleted contacts with a server UID are reported; the rest are neither
                    // sent nor marked clean.
                    String phoneNumber = contact2.uid;
                    if (phoneNumber != null && phoneNumber.length() != 0) {
                        send = false;
                    }
                    if (!send) {
                        TaggedLogger logger6 = this.log;
                        String s2 = "send (del) data: " + contact2;
                        deletedContacts.add(contact2);
                    }
                }
            }
        }
        // All deletions of the run go out in one DeleteContactsRequest, queued after the updates.
        // Example: for A (no UID, no match), B (no UID, matches A) and C (deleted, with UID),
        // requests becomes [serializer of A, DeleteContactsRequest of C].
        if (!deletedContacts.isEmpty()) {
            TaggedLogger logger7 = this.log;
            requests.add(new DeleteContactsRequest(deletedContacts));
        }

        Iterator it = requests.iterator();
        while (it.hasNext()) {
            ContactRequest mailboxSyncItem = (ContactRequest) it.next();
            try {
                TaggedLogger logger8 = this.log;
                String accountId = this.accountId;
                CommPortalConnection mailboxStore = this.account.getServerConnection();
                Intrinsics.checkNotNullExpressionValue(mailboxSyncItem, "si");
                // Each request is posted to data.js on the account's server connection; a
                // SessionExpiredException ends only this request, and the loop goes on with the
                // next one.
                mailboxStore.sendItem(mailboxSyncItem, "data.js");

                // Only after a send returns without throwing are the request's contacts marked
                // clean; a contact whose clean fails stays dirty and is not remembered, so it does
                // not count as a spin next run.
                Iterator<Contact> it2 = mailboxSyncItem.getContacts().iterator();
                while (it2.hasNext()) {
                    Contact next = it2.next();
                    TaggedLogger logger9 = this.log;
                    String s3 = "remember modified contact: " + next.rawContactId;
                    Long l2 = next.rawContactId;
                    Intrinsics.checkNotNull(l2);
                    Intrinsics.checkNotNullExpressionValue(next, "contact");
                    if (markContactClean(this.account.context, next)) {
                        hashMap.put(l2, next);
                    }
                }
            } catch (SessionExpiredException e) {
                // The contacts of this request stay dirty, so the next run's query picks them up
                // again.
                this.log.warn("Possible session expiry detected while updating contacts");
            }
        }
        // Replacing rather than merging means spin detection looks back exactly one run.
        this.lastSyncedContacts = hashMap;
    }

    // Clears DIRTY as a sync adapter so the update itself does not mark the contact dirty again.
    // Failures are only printed, and the contact stays dirty; the result says whether it was cleared.
    public final boolean markContactClean(Context context, Contact contact) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(ContentProviderOperation.newUpdate(RawContacts.CONTENT_URI.buildUpon()
                .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, String.valueOf(true)).build())
                .withValue(RawContacts.DIRTY, 0)
                .withSelection(RawContacts._ID + " = ?", new String[] {String.valueOf(contact.rawContactId)})
                .build());
        try {
            ContentResolver contentResolver = context.getContentResolver();
            ContentProviderResult[] results = contentResolver.applyBatch(ContactsContract.AUTHORITY, ops);
            Intrinsics.checkNotNullExpressionValue(results, "context.contentResolver.\u2026sContract.AUTHORITY, ops)");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
