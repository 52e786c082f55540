/*
 * Looks up raw contact ids in the Android contacts provider for a contact, a mailbox account name
 * and AccountTypes.ACCOUNT_TYPE, telling kinds apart by the sync1 column: BGLine, IMContact, or
 * NULL for the default kind. Each successful id lookup stores that id's sync1 value in the static
 * rawIdCache, which all instances share. isRawContactWithSync1 reads that cache first, so a later
 * type check on an id found here needs no query.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import kotlin.io.CloseableKt;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.HashMap;
import java.util.Objects;

public final class RawContactResolver {

    /**
     * Used only by hasRawContactForContact to report query failures.
     */
    public static final TaggedLogger log = new TaggedLogger(RawContactResolver.class);
    // Maps raw contact ids to their sync1 value, or "OTHER" for raw contacts of another account type
    public static final HashMap<Long, String> rawIdCache = new HashMap<Long, String>();
    public final ContactUtils contactUtils;
    public final ContentResolver contentResolver;

    public RawContactResolver(Context context, ContactUtils contactUtils) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(contactUtils, "contactUtils");
        this.contactUtils = contactUtils;
        this.contentResolver = context.getContentResolver();
    }

    /**
     * Resolves the contact id from the lookup URI, then finds the raw contact in the mailbox
     * account whose sync1 is BGLine and caches it under that marker. Throws ProcessingException
     * when none exists.
     */
    public final long getBusinessGroupContactRawId(Uri lookupUri, String mailboxId) throws ProcessingException {
        Intrinsics.checkNotNullParameter(lookupUri, "lookupUri");
        String str = "getBusinessGroupContactRawId for " + lookupUri + " and " + mailboxId;
        return queryRawContactId("contact_id = ? AND account_name = ? AND account_type = ? AND sync1 = ?",
                new String[]{String.valueOf(contactUtils.getContactId(lookupUri)), mailboxId, AccountTypes.ACCOUNT_TYPE, "BGLine"},
                "BGLine");
    }

    /**
     * Same as the business group lookup, but matches and caches sync1 IMContact.
     */
    public final long getChatContactRawId(Uri lookupUri, String mailboxId) throws ProcessingException {
        Intrinsics.checkNotNullParameter(lookupUri, "lookupUri");
        String str = "getChatContactRawId for " + lookupUri + " and " + mailboxId;
        return queryRawContactId("contact_id = ? AND account_name = ? AND account_type = ? AND sync1 = ?",
                new String[]{String.valueOf(contactUtils.getContactId(lookupUri)), mailboxId, AccountTypes.ACCOUNT_TYPE, "IMContact"},
                "IMContact");
    }

    /**
     * Matches the default raw contact, whose sync1 is NULL. The cache entry is then null, which
     * isRawContactOfDefaultType reads as a match.
     */
    public final long queryRawContactIdByContactId(long contactId, String mailboxId) throws ProcessingException {
        return queryRawContactId("contact_id = ? AND account_name = ? AND account_type = ? AND sync1 is NULL",
                new String[]{String.valueOf(contactId), mailboxId, AccountTypes.ACCOUNT_TYPE}, null);
    }

    public final long getCommPortalContactRawId(Uri lookupUri, String mailboxId) throws ProcessingException {
        Intrinsics.checkNotNullParameter(lookupUri, "lookupUri");
        String str = "getCommPortalContactRawId for " + lookupUri + " and " + mailboxId;
        return queryRawContactIdByContactId(contactUtils.getContactId(lookupUri), mailboxId);
    }

    /**
     * Uses the nullable id lookup, and checkNotNull fails when the URI resolves to no contact,
     * before any query is made.
     */
    public final long getCommPortalContactRawIdForLookup(Uri lookupUri, String mailboxId) throws ProcessingException {
        Intrinsics.checkNotNullParameter(lookupUri, "lookupUri");
        String str = "getCommPortalContactRawId for " + lookupUri + " and " + mailboxId;
        Long contactIdOrNull = contactUtils.getContactIdOrNull(lookupUri);
        Intrinsics.checkNotNull(contactIdOrNull);
        return queryRawContactIdByContactId(contactIdOrNull.longValue(), mailboxId);
    }

    /**
     * Returns the _id of the first row the selection matches; with no sort order, the provider
     * decides which row comes first among several matches. A null cursor or an empty result throws
     * ProcessingException. The cursor is closed through closeFinally on both success and failure.
     */
    public final long queryRawContactId(String selection, String[] selectionArgs, String sync1) throws ProcessingException {
        ContentResolver contentResolver = this.contentResolver;
        Objects.requireNonNull(RawContactQuery.projection);
        Uri uri = RawContactQuery.Columns.CONTENT_URI;
        String[] strArr = RawContactQuery.Columns.PROJECTION;
        Cursor query = contentResolver.query(uri, strArr, selection, selectionArgs, null);
        long parseLong;
        try {
            if (query == null || !query.moveToFirst()) {
                throw new ProcessingException();
            }
            String string = query.getString(0);
            Intrinsics.checkNotNullExpressionValue(string, "cursor.getString(0)");
            parseLong = Long.parseLong(string);
            // The id is cached before returning, so isRawContactWithSync1 can answer for it
            // without querying.
            rawIdCache.put(parseLong, sync1);
        } catch (Throwable e) {
            CloseableKt.closeFinally(query, e);
            throw e;
        }
        CloseableKt.closeFinally(query, null);
        return parseLong;
    }

    /**
     * Holds the URI and the single-column projection used by queryRawContactId, so column 0 of its
     * cursor is _id.
     */
    public interface RawContactQuery {
        RawContactQuery.Columns projection = Columns.INSTANCE;

        final class Columns {
            public static final Uri CONTENT_URI = ContactsContract.RawContacts.CONTENT_URI;
            public static final String[] PROJECTION = {"_id"};
            public static final Columns INSTANCE = new Columns();
        }
    }

    public final boolean hasRawContact(Uri lookupUri) {
        return hasRawContactForContact(contactUtils.getContactIdOrNull(lookupUri));
    }

    /**
     * Reports whether the contact has any raw contact with this account type, under any account
     * name. A null contactId becomes the text null in the selection. Query errors are logged and
     * give false.
     */
    public final boolean hasRawContactForContact(Long contactId) {
        boolean z = false;
        try {
            Cursor query =
                contentResolver.query(
                    ContactsContract.RawContacts.CONTENT_URI,
                    new String[]{"_id"},
                    "contact_id = ? AND account_type = ?",
                    new String[]{String.valueOf(contactId), AccountTypes.ACCOUNT_TYPE}, null);
            try {
                if (query != null && query.moveToFirst()) {
                    z = true;
                }
            } catch (Throwable t) {
                CloseableKt.closeFinally(query, t);
                throw t;
            }
            CloseableKt.closeFinally(query, null);
        } catch (Exception e) {
            log.error("Unable to retrieve contact information from the contacts database " + e);
        }
        return z;
    }

    public final boolean isRawContactOfDefaultType(long rawContactId) {
        return isRawContactWithSync1(rawContactId, null);
    }

    /**
     * Answers from rawIdCache when the id is present. Otherwise it reads account_type and sync1
     * and caches the result: the sync1 value (null when NULL) for this account type, or OTHER for
     * any other account type. containsKey is used instead of a null check on get because a cached
     * null is a real answer meaning the default kind. Example: a raw contact of another account
     * caches OTHER, so it never matches null, BGLine or IMContact.
     */
    public final boolean isRawContactWithSync1(long rawContactId, String sync1) {
        try {
            String str;
            String string;
            if (RawContactResolver.rawIdCache.containsKey(rawContactId)) {
                str = RawContactResolver.rawIdCache.get(rawContactId);
            } else {
                Uri withAppendedId = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, rawContactId);
                Cursor query = this.contentResolver.query(withAppendedId, new String[]{"account_type", "sync1"}, null, null, null);
                try {
                    if (query == null || !query.moveToFirst()) {
                        // A missing raw contact throws ContactNotFoundException, which escapes
                        // undeclared through sneakyThrow and is not cached.
                        throw new ContactNotFoundException();
                    }
                    String string2 = query.getString(0);
                    if (Intrinsics.areEqual(AccountTypes.ACCOUNT_TYPE, string2)) {
                        if (query.isNull(1)) {
                            string = null;
                        } else {
                            string = query.getString(1);
                        }
                        str = string;
                    } else {
                        str = "OTHER";
                    }
                    String put = RawContactResolver.rawIdCache.put(rawContactId, str);
                } catch (Throwable e) {
                    CloseableKt.closeFinally(query, e);
                    throw e;
                }
                CloseableKt.closeFinally(query, null);
            }
            // Null on both sides counts as a match; a non-null cached value must equal sync1.
            return str != null ? Intrinsics.areEqual(str, sync1) : sync1 == null;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * True only when the raw contact's sync2 equals OffSwitch. A null cursor, a missing row or a
     * NULL sync2 gives false.
     */
    public final boolean hasOffSwitchSync2(long rawContactId) {
        Cursor query = contentResolver.query(
            ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, rawContactId),
            new String[]{"sync2"}, null, null, null);
        boolean z = false;
        if (query != null) {
            try {
                if (query.moveToFirst()) {
                    z = Intrinsics.areEqual(query.getString(0), "OffSwitch");
                }
            } catch (Throwable e) {
                CloseableKt.closeFinally(query, e);
                throw e;
            }
        }
        CloseableKt.closeFinally(query, null);
        return z;
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
