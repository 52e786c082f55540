/*
 * Serves ContactsContract URIs from one in-memory SQLite database whose tables and views are built
 * in onCreate. Reads go through source, which turns a matched URI into a table or view plus a
 * condition; writes reuse source through ids, so a write picks the same rows a query on that URI
 * would. After each write, refreshRawContact and refreshContact redo the derived columns in order:
 * first the raw contact's name, version and dirty flag, then its contact's name, lookup key,
 * starred flag, phone flag and photo. The public entry points are synchronized on the provider,
 * and applyBatch wraps them in one transaction.
 */
package start;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.AggregationExceptions;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.telephony.PhoneNumberUtils;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.function.BiPredicate;
import java.util.stream.Collectors;

/**
 * Stand-in for the device's contacts provider (Android's ContactsContract), which Robolectric
 * lacks: raw contacts, their data rows and groups in an in-memory SQLite database, and the
 * contacts made from them. Each raw contact is a contact of its own until an aggregation exception
 * joins it to another. A contact is named from its raw contacts' best data row (structured name,
 * nickname, organization, phone, email), and its lookup key lists its raw contacts, so a lookup URI
 * still finds it after a join. Writes by the sync adapter (caller_is_syncadapter) leave the dirty
 * flag alone and others set it; a raw contact of an account deleted by anyone else is only marked
 * deleted. Data rows are read joined with their raw contact and contact, and phone_lookup matches
 * numbers as the phone does (PhoneNumberUtils.compare). Registered with
 * Robolectric.setupContentProvider.
 */
public class DeviceContactsProvider extends ContentProvider {
    /**
     * Match codes are the index in the paths array plus one, so these numbers must keep the order
     * of that array; they also index TYPES.
     */
    private static final int RAW = 1, RAW_ID = 2, RAW_DATA = 3, DATA = 4, DATA_ID = 5, PHONES = 6, PHONE_FILTER = 7,
            EMAILS = 8, CONTACTS = 9, CONTACT_ID = 10, CONTACT_PHOTO = 11, LOOKUP = 12, PHONE_LOOKUP = 13, GROUPS = 14,
            GROUP_ID = 15, AGGREGATION = 16;
    private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);
    /** MIME types by match; a data row's type is its mimetype. */
    private static final String[] TYPES = {null, RawContacts.CONTENT_TYPE, RawContacts.CONTENT_ITEM_TYPE,
        Data.CONTENT_TYPE, Data.CONTENT_TYPE, null, Phone.CONTENT_TYPE, Phone.CONTENT_TYPE, Email.CONTENT_TYPE,
        Contacts.CONTENT_TYPE, Contacts.CONTENT_ITEM_TYPE, "image/jpeg", Contacts.CONTENT_ITEM_TYPE,
        PhoneLookup.CONTENT_TYPE, Groups.CONTENT_TYPE, Groups.CONTENT_ITEM_TYPE, null};

    static {
        // The order here fixes the codes: the first path gets 1 (RAW) and the last gets 16
        // (AGGREGATION).
        String[] paths = {"raw_contacts", "raw_contacts/#", "raw_contacts/#/data", "data", "data/#", "data/phones",
            "data/phones/filter/*", "data/emails", "contacts", "contacts/#", "contacts/#/photo", "contacts/lookup/*",
            "phone_lookup/*", "groups", "groups/#", "aggregation_exceptions"};
        // Adding one keeps the codes clear of UriMatcher.NO_MATCH (-1) and leaves TYPES[0] unused.
        for (int i = 0; i < paths.length; i++) {
            URIS.addURI(ContactsContract.AUTHORITY, paths[i], i + 1);
        }
        // A filter URI with no text after it gets the same code; source then uses an empty filter,
        // which matches every phone row.
        URIS.addURI(ContactsContract.AUTHORITY, "data/phones/filter", PHONE_FILTER);
        // display_photo is served exactly like photo, by query and by openFile.
        URIS.addURI(ContactsContract.AUTHORITY, "contacts/#/display_photo", CONTACT_PHOTO);
        // The contact id after the key lets lookup try that id before searching by the key's raw
        // contact ids.
        URIS.addURI(ContactsContract.AUTHORITY, "contacts/lookup/*/#", LOOKUP);
    }

    /** Display name sources, weakest first (ContactsContract.DisplayNameSources 10 to 40). */
    private static final List<String> NAME_KINDS = List.of(Email.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE,
            Organization.CONTENT_ITEM_TYPE, Nickname.CONTENT_ITEM_TYPE, StructuredName.CONTENT_ITEM_TYPE);
    /**
     * Runs parallel to NAME_KINDS: the index found there picks the source here, so email scores 10
     * and a structured name scores 40.
     */
    private static final int[] NAME_SOURCES = {10, 20, 30, 35, 40};
    private static final String PHOTO_URI =
            "CASE WHEN photo_id IS NULL THEN NULL ELSE 'content://com.android.contacts/contacts/' || _id || '/photo' END";
    /**
     * Closes the CREATE TABLE parenthesis, so it must be the last text of the raw_contacts and
     * groups statements.
     */
    private static final String SYNC = ", sync1 TEXT, sync2 TEXT, sync3 TEXT, sync4 TEXT)";
    /**
     * Order matters: view_data joins view_contacts, so that view has to exist before view_data is
     * created.
     */
    private static final String[] SCHEMA = {
        "CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, lookup TEXT, name_raw_contact_id INTEGER,"
            + " display_name TEXT, display_name_alt TEXT, display_name_source INTEGER DEFAULT 0, photo_id INTEGER,"
            + " starred INTEGER DEFAULT 0, has_phone_number INTEGER DEFAULT 0, in_visible_group INTEGER DEFAULT 1,"
            + " times_contacted INTEGER DEFAULT 0, last_time_contacted INTEGER, custom_ringtone TEXT,"
            + " send_to_voicemail INTEGER DEFAULT 0)",
        "CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, account_name TEXT,"
            + " account_type TEXT, data_set TEXT, sourceid TEXT, version INTEGER DEFAULT 1, dirty INTEGER DEFAULT 0,"
            + " deleted INTEGER DEFAULT 0, aggregation_mode INTEGER DEFAULT 0, starred INTEGER DEFAULT 0,"
            + " times_contacted INTEGER DEFAULT 0, custom_ringtone TEXT, send_to_voicemail INTEGER DEFAULT 0,"
            + " display_name TEXT, display_name_alt TEXT, display_name_source INTEGER DEFAULT 0" + SYNC,
        // Values are TEXT, as on the device, so "data2 = ?" matches a type given as a string.
        "CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL, mimetype TEXT"
            + " NOT NULL, is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0, data_version INTEGER"
            + " DEFAULT 0, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT,"
            + " data8 TEXT, data9 TEXT, data10 TEXT, data11 TEXT, data12 TEXT, data13 TEXT, data14 TEXT, data15 TEXT,"
            + " data_sync1 TEXT, data_sync2 TEXT, data_sync3 TEXT, data_sync4 TEXT)",
        "CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT,"
            + " data_set TEXT, sourceid TEXT, version INTEGER DEFAULT 1, dirty INTEGER DEFAULT 0, title TEXT,"
            + " notes TEXT, system_id TEXT, deleted INTEGER DEFAULT 0, group_visible INTEGER DEFAULT 0,"
            + " should_sync INTEGER DEFAULT 1, auto_add INTEGER DEFAULT 0, favorites INTEGER DEFAULT 0" + SYNC,
        "CREATE VIEW view_contacts AS SELECT *, display_name AS sort_key, display_name_alt AS sort_key_alt, "
            + PHOTO_URI + " AS photo_uri, " + PHOTO_URI + " AS photo_thumb_uri FROM contacts",
        "CREATE VIEW view_data AS SELECT data.*, r.contact_id, r.account_name, r.account_type, r.data_set, r.sourceid,"
            + " r.version, r.dirty, r.deleted, r.sync1, r.sync2, r.sync3, r.sync4, c.lookup, c.display_name,"
            + " c.display_name_alt, c.display_name_source, c.sort_key, c.sort_key_alt, c.name_raw_contact_id,"
            + " c.photo_id, c.photo_uri, c.photo_thumb_uri, c.starred, c.has_phone_number, c.in_visible_group,"
            + " c.times_contacted, c.last_time_contacted, c.custom_ringtone, c.send_to_voicemail,"
            + " (SELECT sourceid FROM groups WHERE groups._id = data.data1 AND data.mimetype = '"
            + GroupMembership.CONTENT_ITEM_TYPE + "') AS group_sourceid FROM data"
            + " JOIN raw_contacts r ON r._id = data.raw_contact_id LEFT JOIN view_contacts c ON c._id = r.contact_id",
    };

    /**
     * Filled in onCreate, so every provider instance starts with empty tables.
     */
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // Passing null gives an in-memory database that nothing else shares.
        db = SQLiteDatabase.create(null);
        Arrays.stream(SCHEMA).forEach(db::execSQL);
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        // Placeholder values from the URI's own condition go first, matching the order in which
        // and() puts that condition before the caller's selection.
        List<String> args = new ArrayList<>();
        String[] source = source(uri, args);
        Cursor cursor = db.query(source[0], projection, and(source[1], selection), with(args, selectionArgs), null,
                null, sortOrder);
        cursor.getCount(); // Fills the cursor now, as one from the real provider's process comes.
        // Observers registered on this URI, or on the authority, hear the notifyChange calls that
        // writes make.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /** The table or view a URI reads and the condition it adds, whose values go into args. */
    private String[] source(Uri uri, List<String> args) {
        List<String> path = uri.getPathSegments();
        String id = path.size() > 1 ? path.get(1) : null; // Digits wherever it is used: the matcher's "#".
        // Condition shared by the phones URI; the filter and lookup cases test phone rows in
        // phoneRows instead.
        String phones = "mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'";
        // NO_MATCH and AGGREGATION have no case here, so reading them, or writing through ids,
        // ends in the default exception.
        switch (URIS.match(uri)) {
            case RAW: return new String[] {"raw_contacts", accountFilter(uri, args)};
            case RAW_ID: return new String[] {"raw_contacts", "_id = " + id};
            case RAW_DATA: return new String[] {"view_data", "raw_contact_id = " + id};
            case DATA: return new String[] {"view_data", null};
            case DATA_ID: return new String[] {"view_data", "_id = " + id};
            case PHONES: return new String[] {"view_data", phones};
            case EMAILS: return new String[] {"view_data", "mimetype = '" + Email.CONTENT_ITEM_TYPE + "'"};
            case CONTACTS: return new String[] {"view_contacts", null};
            case CONTACT_ID: return new String[] {"view_contacts", "_id = " + id};
            // When lookup finds nothing it returns -1, so the query runs and yields no rows.
            case LOOKUP: return new String[] {"view_contacts", "_id = " + lookup(path)};
            case CONTACT_PHOTO:
                // Gives the single Photo data row that refreshContact stored as the contact's
                // photo_id; openFile reads its blob through this case.
                return new String[] {"view_data", "_id = (SELECT photo_id FROM contacts WHERE _id = " + id + ")"};
            case GROUPS: return new String[] {"groups", accountFilter(uri, args)};
            case GROUP_ID: return new String[] {"groups", "_id = " + id};
            case PHONE_FILTER: {
                // The filter text is the fourth segment, as in data/phones/filter/<text>.
                String filter = path.size() > 3 ? path.get(3).trim().toLowerCase(Locale.ROOT) : "";
                // Example: the filter "812" keeps digits "812" and matches the number 0812-345,
                // whose digits are 0812345. The filter "ann" has no digits, so only names can
                // match it, and " mary ann" contains " ann".
                String digits = filter.replaceAll("[^0-9]", "");
                // A word of the name starts with the filter, or the number holds its digits.
                return new String[] {"view_data", "_id IN (" + phoneRows((name, number) -> filter.isEmpty()
                        || (" " + name.toLowerCase(Locale.ROOT)).contains(" " + filter)
                        || (!digits.isEmpty() && number.replaceAll("[^0-9]", "").contains(digits))) + ")"};
            }
            case PHONE_LOOKUP: {
                // For phone_lookup/<number> the number is the second segment, already decoded by
                // getPathSegments.
                String wanted = path.get(1);
                String rows = phoneRows((name, number) -> PhoneNumberUtils.compare(number, wanted));
                // The outer subquery reshapes phone rows into phone_lookup columns; _id becomes
                // the contact id, and GROUP BY contact_id leaves one row for each contact with a
                // matching number.
                return new String[] {"(SELECT contact_id AS _id, contact_id, _id AS data_id, lookup, display_name,"
                    + " data1 AS number, data2 AS type, data3 AS label, photo_id, photo_uri, photo_thumb_uri, starred,"
                    + " has_phone_number, in_visible_group, times_contacted, last_time_contacted, custom_ringtone,"
                    + " send_to_voicemail FROM view_data WHERE _id IN (" + rows + ") GROUP BY contact_id)", null};
            }
            default: throw new IllegalArgumentException("Unknown contacts URI " + uri);
        }
    }

    /** The account_name and account_type query parameters, as a condition. */
    private static String accountFilter(Uri uri, List<String> args) {
        // Stays null when neither parameter is present, which leaves the URI without a condition
        // of its own.
        String where = null;
        for (String column : new String[] {RawContacts.ACCOUNT_NAME, RawContacts.ACCOUNT_TYPE}) {
            if (uri.getQueryParameter(column) != null) {
                where = and(where, column + " = ?");
                // Values are added in the same order as the ? marks that and() joins in.
                args.add(uri.getQueryParameter(column));
            }
        }
        return where;
    }

    /** The ids of the contacts' phone rows whose name and number pass the test. */
    private String phoneRows(BiPredicate<String, String> test) {
        // The test runs in Java because PhoneNumberUtils.compare has no SQL form; the result is an
        // id list for an IN clause.
        List<Long> ids = new ArrayList<>();
        // contact_id IS NOT NULL leaves out raw contacts marked deleted, since refreshRawContact
        // takes them out of their contact.
        try (Cursor c = db.rawQuery("SELECT _id, IFNULL(display_name, ''), IFNULL(data1, '') FROM view_data WHERE"
                + " mimetype = ? AND contact_id IS NOT NULL ORDER BY is_primary DESC, _id",
                new String[] {Phone.CONTENT_ITEM_TYPE})) {
            while (c.moveToNext()) {
                if (test.test(c.getString(1), c.getString(2))) {
                    ids.add(c.getLong(0));
                }
            }
        }
        // With no passing rows the list is empty and the IN clause matches nothing.
        return join(ids);
    }

    /** The contact of contacts/lookup/key[/id]: that id if the key is still its key, else one holding a raw contact of the key. */
    private long lookup(List<String> path) {
        // Keys are raw contact ids joined by dots, as refreshContact writes them, for example
        // "3.5".
        String key = path.get(2);
        // The id in the URI wins only while the stored key is still exactly this key.
        if (path.size() > 3 && DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM contacts WHERE _id = ? AND lookup = ?",
                new String[] {path.get(3), key}) > 0) {
            return Long.parseLong(path.get(3));
        }
        // Otherwise the first raw id of the key that still has a contact decides: with key "3.5",
        // if raw 3 has since joined contact 9, the result is 9.
        for (String rawId : key.split("\\.")) {
            Long contactId = rawId.matches("[0-9]+") ? contactOf(Long.parseLong(rawId)) : null;
            if (contactId != null) {
                return contactId;
            }
        }
        return -1;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues initial) {
        // Dirty and raw contact id are added to this copy, so the caller's values stay untouched.
        ContentValues values = new ContentValues(initial);
        boolean syncAdapter = isSyncAdapter(uri);
        int match = URIS.match(uri);
        if (match == RAW_DATA) {
            // raw_contacts/#/data takes its raw contact id from the URI and overrides any given in
            // the values.
            values.put(Data.RAW_CONTACT_ID, Long.parseLong(uri.getPathSegments().get(1)));
        }
        // Only raw contacts and groups carry a dirty column; the sync adapter's inserts keep
        // whatever dirty value they pass.
        if ((match == RAW || match == GROUPS) && !syncAdapter) {
            values.put(RawContacts.DIRTY, 1);
        }
        if (match != RAW && match != RAW_DATA && match != DATA && match != GROUPS) {
            throw new UnsupportedOperationException("Insert into " + uri);
        }
        // Throws on a failed insert, for example a data row without raw_contact_id or mimetype,
        // which are NOT NULL.
        long id = db.insertOrThrow(table(match, uri), null, values);
        if (match == RAW) {
            // A new raw contact gets its name worked out and a contact of its own here.
            refreshRawContact(id);
        } else if (match != GROUPS) {
            // Data inserts go on to fill in the name, adjust primaries and bump the raw contact's
            // version.
            afterDataWrite(id, values, syncAdapter);
        }
        notifyChange(uri);
        // Batch back-references take the id from the end of this URI.
        return ContentUris.withAppendedId(match == RAW ? RawContacts.CONTENT_URI
                : match == GROUPS ? Groups.CONTENT_URI : Data.CONTENT_URI, id);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues initial, String selection, String[] selectionArgs) {
        ContentValues values = new ContentValues(initial);
        int match = URIS.match(uri);
        // Aggregation exceptions are applied at once and always report one row, even when nothing
        // changed.
        if (match == AGGREGATION) {
            setAggregationException(values);
            notifyChange(uri);
            return 1;
        }
        String table = table(match, uri);
        boolean syncAdapter = isSyncAdapter(uri);
        // The data table has no dirty column. A caller that sets dirty itself, for example to 0,
        // keeps that value even when it is not the sync adapter.
        if (!table.equals("data") && !syncAdapter && !values.containsKey(RawContacts.DIRTY)) {
            values.put(RawContacts.DIRTY, 1);
        }
        // Ids are picked before any change, so a selection on a column being updated still finds
        // its rows.
        List<Long> ids = ids(uri, selection, selectionArgs);
        for (long id : ids) {
            // With empty values only the version goes up, and the follow-up work below still runs.
            if (values.size() > 0) {
                db.update(table, values, "_id = " + id, null);
            }
            String version = table.equals("data") ? "data_version" : "version";
            // Data rows count data_version and the other tables count version; each touched row
            // goes up by one.
            db.execSQL("UPDATE " + table + " SET " + version + " = " + version + " + 1 WHERE _id = " + id);
            if (table.equals("data")) {
                afterDataWrite(id, values, syncAdapter);
            } else if (table.equals("raw_contacts")) {
                refreshRawContact(id);
            }
        }
        // Observers are told only when at least one row was picked.
        if (!ids.isEmpty()) {
            notifyChange(uri);
        }
        return ids.size();
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        boolean syncAdapter = isSyncAdapter(uri);
        String table = table(URIS.match(uri), uri);
        List<Long> ids = ids(uri, selection, selectionArgs);
        // An empty id list gives "IN ()", which matches no row.
        String in = " IN (" + join(ids) + ")";
        if (table.equals("data")) {
            // Raw contact ids are read before their data rows go, because afterwards nothing links
            // them.
            List<Long> rawIds = longs("SELECT DISTINCT raw_contact_id FROM data WHERE _id" + in);
            db.delete("data", "_id" + in, null);
            touchRawContacts(rawIds, syncAdapter);
        } else if (table.equals("groups") && syncAdapter) {
            // The sync adapter removes a group for good, together with its membership rows, whose
            // data1 holds the group id.
            db.delete("data", "mimetype = ? AND data1" + in, new String[] {GroupMembership.CONTENT_ITEM_TYPE});
            db.delete("groups", "_id" + in, null);
        } else if (table.equals("groups")) {
            // Other callers only mark the group deleted and dirty, for its sync adapter to finish.
            db.execSQL("UPDATE groups SET deleted = 1, dirty = 1, version = version + 1 WHERE _id" + in);
        } else {
            for (long id : ids) {
                // A raw contact in no account has no sync adapter to hear of it, so it goes at once.
                if (syncAdapter || longs("SELECT _id FROM raw_contacts WHERE account_type IS NULL AND _id = " + id)
                        .size() > 0) {
                    // The contact is read before the raw row goes, so refreshContact can redo it
                    // or drop it once empty.
                    Long contactId = contactOf(id);
                    db.delete("data", "raw_contact_id = " + id, null);
                    db.delete("raw_contacts", "_id = " + id, null);
                    refreshContact(contactId);
                } else {
                    // A mark alone is left for the account's sync adapter; refreshRawContact then
                    // takes the raw contact out of its contact.
                    db.execSQL("UPDATE raw_contacts SET deleted = 1, dirty = 1, version = version + 1 WHERE _id = " + id);
                    refreshRawContact(id);
                }
            }
        }
        if (!ids.isEmpty()) {
            notifyChange(uri);
        }
        return ids.size();
    }

    /** The operations in one transaction; back-references resolve from the row URIs insert returns. */
    @Override
    public synchronized ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        // super.applyBatch calls insert, update and delete for each operation on this thread.
        // Because monitors are reentrant, the synchronized methods run inside this lock, and any
        // thrown exception skips setTransactionSuccessful so everything rolls back.
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    /** contacts/#/photo and display_photo: the bytes of the contact's Photo row, from a file. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only the photo URIs can give bytes; any other URI ends in FileNotFoundException.
        byte[] photo = null;
        if (URIS.match(uri) == CONTACT_PHOTO) {
            // Photo.PHOTO is the blob column of the row that the CONTACT_PHOTO case selects
            // through the contact's photo_id.
            try (Cursor c = query(uri, new String[] {Photo.PHOTO}, null, null, null)) {
                photo = c.moveToFirst() ? c.getBlob(0) : null;
            }
        }
        if (photo == null) {
            throw new FileNotFoundException("No photo at " + uri);
        }
        // One cache file per contact id, rewritten on each call with the current bytes.
        File file = new File(getContext().getCacheDir(), "contact-photo-" + uri.getPathSegments().get(1));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(photo);
        } catch (IOException e) {
            throw new FileNotFoundException(e.toString());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public synchronized String getType(Uri uri) {
        int match = URIS.match(uri);
        if (match != DATA_ID) {
            // NO_MATCH is -1 and gets null; the other codes index TYPES, which holds null for
            // AGGREGATION and for DATA_ID, handled below.
            return match < 0 ? null : TYPES[match];
        }
        // IFNULL turns a missing row into an empty string, which is then returned as null.
        String type = DatabaseUtils.stringForQuery(db, "SELECT IFNULL((SELECT mimetype FROM data WHERE _id = "
                + uri.getLastPathSegment() + "), '')", null);
        return type.isEmpty() ? null : type;
    }

    /** The table whose rows a writable URI names. */
    private static String table(int match, Uri uri) {
        // Reading views such as contacts or phone_lookup has no case here, so writing to them
        // throws.
        switch (match) {
            case RAW: case RAW_ID: return "raw_contacts";
            case RAW_DATA: case DATA: case DATA_ID: case PHONES: case EMAILS: return "data";
            case GROUPS: case GROUP_ID: return "groups";
            default: throw new UnsupportedOperationException("Writing to " + uri);
        }
    }

    /** The ids of the rows a write's URI and selection pick. */
    private List<Long> ids(Uri uri, String selection, String[] selectionArgs) {
        // Going through source means a write on data/phones touches only phone rows, exactly as a
        // query on that URI would show them.
        List<String> args = new ArrayList<>();
        String[] source = source(uri, args);
        try (Cursor c = db.query(source[0], new String[] {"_id"}, and(source[1], selection), with(args, selectionArgs),
                null, null, null)) {
            List<Long> ids = new ArrayList<>();
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
            }
            return ids;
        }
    }

    /**
     * After a data row is written: a name given in parts gets its display name (data1) made from
     * them, a primary row makes its siblings of the same kind not primary, and the raw contact is
     * touched.
     */
    private void afterDataWrite(long id, ContentValues values, boolean syncAdapter) {
        // The raw contact is read back from the stored row, so this also works when the values did
        // not name it.
        long rawId = DatabaseUtils.longForQuery(db, "SELECT raw_contact_id FROM data WHERE _id = " + id, null);
        // Only an explicit is_primary of 1 clears is_primary and is_super_primary on the raw
        // contact's other rows of the same mimetype.
        if (Integer.valueOf(1).equals(values.getAsInteger(Data.IS_PRIMARY))) {
            db.execSQL("UPDATE data SET is_primary = 0, is_super_primary = 0 WHERE raw_contact_id = " + rawId
                    + " AND _id <> " + id + " AND mimetype = (SELECT mimetype FROM data WHERE _id = " + id + ")");
        }
        boolean parts = Arrays.stream(new String[] {StructuredName.GIVEN_NAME, StructuredName.FAMILY_NAME,
            StructuredName.PREFIX, StructuredName.MIDDLE_NAME, StructuredName.SUFFIX}).anyMatch(values::containsKey);
        // Example: prefix "Dr", given "Ann" and family "Lee" join to "Dr Ann  Lee "; the REPLACE
        // passes collapse the doubled spaces and TRIM gives "Dr Ann Lee". With every part empty
        // the result is blank, and NULLIF stores NULL.
        if (parts && values.getAsString(StructuredName.DISPLAY_NAME) == null) {
            // Prefix, given, middle, family and suffix are data4, data2, data5, data3 and data6.
            db.execSQL("UPDATE data SET data1 = NULLIF(TRIM(REPLACE(REPLACE(REPLACE(REPLACE(IFNULL(data4, '') || ' '"
                    + " || IFNULL(data2, '') || ' ' || IFNULL(data5, '') || ' ' || IFNULL(data3, '') || ' ' ||"
                    + " IFNULL(data6, ''), '  ', ' '), '  ', ' '), '  ', ' '), '  ', ' ')), '') WHERE _id = " + id
                    + " AND mimetype = ?", new String[] {StructuredName.CONTENT_ITEM_TYPE});
        }
        // Runs last so the raw contact's name is redone from the data as it now stands.
        touchRawContacts(List.of(rawId), syncAdapter);
    }

    /** Raw contacts whose data changed: version up, dirty unless the sync adapter wrote, names redone. */
    private void touchRawContacts(Collection<Long> rawIds, boolean syncAdapter) {
        // Every change to data bumps the raw contact's version, and changes from anyone but the
        // sync adapter also mark it dirty.
        db.execSQL("UPDATE raw_contacts SET version = version + 1" + (syncAdapter ? "" : ", dirty = 1")
                + " WHERE _id IN (" + join(rawIds) + ")");
        rawIds.forEach(this::refreshRawContact);
    }

    /**
     * Redoes a raw contact's name from its data rows, gives a live raw contact with no contact one
     * of its own, takes a deleted one out of its contact, and redoes the contacts concerned.
     */
    private void refreshRawContact(long rawId) {
        List<Long> state = longs("SELECT deleted FROM raw_contacts WHERE _id = " + rawId);
        // Nothing to do when the raw contact was already removed.
        if (state.isEmpty()) {
            return;
        }
        boolean deleted = state.get(0) != 0;
        Long contactId = contactOf(rawId);
        ContentValues values = new ContentValues();
        values.put(RawContacts.DISPLAY_NAME_SOURCE, 0);
        values.putNull(RawContacts.DISPLAY_NAME_PRIMARY);
        values.putNull(RawContacts.DISPLAY_NAME_ALTERNATIVE);
        // Rows come super-primary first, then primary, then oldest; empty data1 falls back to
        // data4.
        try (Cursor c = db.rawQuery("SELECT mimetype, IFNULL(NULLIF(data1, ''), data4), data2, data3 FROM data"
                + " WHERE raw_contact_id = " + rawId + " ORDER BY is_super_primary DESC, is_primary DESC, _id", null)) {
            while (c.moveToNext()) {
                int kind = NAME_KINDS.indexOf(c.getString(0));
                // Only a strictly higher source replaces the name, so among rows of one kind the
                // first in that order wins. Example: an email then a phone gives source 10, then
                // 20, and the phone number becomes the name.
                if (kind >= 0 && !empty(c.getString(1)) && NAME_SOURCES[kind] > values.getAsInteger("display_name_source")) {
                    // With both given (data2) and family (data3) present, the alternative name
                    // becomes "Lee, Ann"; otherwise it is the primary name.
                    boolean fullName = c.getString(0).equals(StructuredName.CONTENT_ITEM_TYPE)
                            && !empty(c.getString(2)) && !empty(c.getString(3));
                    values.put(RawContacts.DISPLAY_NAME_SOURCE, NAME_SOURCES[kind]);
                    values.put(RawContacts.DISPLAY_NAME_PRIMARY, c.getString(1));
                    values.put(RawContacts.DISPLAY_NAME_ALTERNATIVE,
                            fullName ? c.getString(3) + ", " + c.getString(2) : c.getString(1));
                }
            }
        }
        // A deleted raw contact loses its contact; a live one without a contact gets a new empty
        // row, which needs LOOKUP_KEY as the null column because the values are empty.
        Long newContactId = deleted ? null
                : contactId != null ? contactId : db.insert("contacts", Contacts.LOOKUP_KEY, new ContentValues());
        values.put(RawContacts.CONTACT_ID, newContactId);
        db.update("raw_contacts", values, "_id = " + rawId, null);
        // The old contact is redone first, which drops it when this was its last live raw contact,
        // and a newly made contact is then filled in.
        refreshContact(contactId);
        if (newContactId != null && !newContactId.equals(contactId)) {
            refreshContact(newContactId);
        }
    }

    /** Redoes a contact from its live raw contacts (the first with the best name names it), or drops it when none is left. */
    private void refreshContact(Long contactId) {
        // A null id yields no raw contacts, and the delete below then matches no row.
        List<Long> rawIds = contactId == null ? List.of()
                : longs("SELECT _id FROM raw_contacts WHERE deleted = 0 AND contact_id = " + contactId + " ORDER BY _id");
        if (rawIds.isEmpty()) {
            db.delete("contacts", "_id = " + contactId, null);
            return;
        }
        String raws = " FROM raw_contacts WHERE _id IN (" + join(rawIds) + ")";
        String data = " FROM data WHERE raw_contact_id IN (" + join(rawIds) + ") AND mimetype = '";
        // The naming raw contact is the one with the highest source, the lowest id on ties. The
        // key joins the live raw ids, for example "3.5". starred is the maximum of the raw
        // contacts, and the photo is the first Photo row with bytes.
        db.execSQL("UPDATE contacts SET (name_raw_contact_id, display_name, display_name_alt, display_name_source) ="
                + " (SELECT _id, display_name, display_name_alt, display_name_source" + raws
                + " ORDER BY display_name_source DESC, _id LIMIT 1), lookup = ?, starred = (SELECT MAX(starred)" + raws
                + "), has_phone_number = EXISTS (SELECT 1" + data + Phone.CONTENT_ITEM_TYPE + "'), photo_id = (SELECT _id"
                + data + Photo.CONTENT_ITEM_TYPE + "' AND data15 IS NOT NULL ORDER BY is_super_primary DESC,"
                + " is_primary DESC, _id LIMIT 1) WHERE _id = " + contactId,
                new Object[] {rawIds.stream().map(String::valueOf).collect(Collectors.joining("."))});
    }

    /**
     * An aggregation exception, applied at once rather than kept: keep-together joins the two raw
     * contacts' contacts, keep-separate gives the second raw contact a contact of its own.
     */
    private void setAggregationException(ContentValues values) {
        int type = values.getAsInteger(AggregationExceptions.TYPE);
        long raw1 = values.getAsLong(AggregationExceptions.RAW_CONTACT_ID1);
        long raw2 = values.getAsLong(AggregationExceptions.RAW_CONTACT_ID2);
        Long contact1 = contactOf(raw1);
        Long contact2 = contactOf(raw2);
        if (contact1 == null || contact2 == null) {
            return;
        }
        // Every raw contact of the second contact moves to the first; refreshing the second then
        // deletes it, since none is left.
        if (type == AggregationExceptions.TYPE_KEEP_TOGETHER && !contact1.equals(contact2)) {
            db.execSQL("UPDATE raw_contacts SET contact_id = " + contact1 + " WHERE contact_id = " + contact2);
            refreshContact(contact1);
            refreshContact(contact2);
        } else if (type == AggregationExceptions.TYPE_KEEP_SEPARATE && contact1.equals(contact2)) {
            // Clearing contact_id makes refreshRawContact give the second raw contact a new
            // contact. Other types, and pairs already as asked, change nothing.
            db.execSQL("UPDATE raw_contacts SET contact_id = NULL WHERE _id = " + raw2);
            refreshRawContact(raw2);
            refreshContact(contact1);
        }
    }

    private Long contactOf(long rawId) {
        // Null both for a missing raw contact and for one marked deleted, whose contact_id is
        // cleared.
        List<Long> ids = longs("SELECT contact_id FROM raw_contacts WHERE contact_id IS NOT NULL AND _id = " + rawId);
        return ids.isEmpty() ? null : ids.get(0);
    }

    /**
     * Reads the first column of every row as a long; callers pass queries that select one column.
     */
    private List<Long> longs(String sql) {
        List<Long> values = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                values.add(c.getLong(0));
            }
        }
        return values;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
        // Both the written URI and the whole authority are notified, so observers of either see
        // every change.
        getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
    }

    private static boolean isSyncAdapter(Uri uri) {
        String value = uri.getQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER);
        // Only an absent value, "0" or any case of "false" means a normal caller; any other value,
        // such as "1", marks the sync adapter.
        return value != null && !value.equals("0") && !value.equalsIgnoreCase("false");
    }

    private static String and(String a, String b) {
        // Example: and(null, "a = ?") gives "a = ?", and and("x", "y") gives "(x) AND (y)"; blank
        // text counts as absent.
        return empty(a) ? b : empty(b) ? a : "(" + a + ") AND (" + b + ")";
    }

    /**
     * Appends to the given list, so the URI's values stay ahead of the caller's.
     */
    private static String[] with(List<String> args, String[] more) {
        if (more != null) {
            args.addAll(Arrays.asList(more));
        }
        return args.toArray(new String[0]);
    }

    /**
     * Example: ids 3 and 5 give "3,5" for an IN clause; an empty collection gives "".
     */
    private static String join(Collection<Long> ids) {
        return ids.stream().map(String::valueOf).collect(Collectors.joining(","));
    }

    private static boolean empty(String text) {
        return text == null || text.trim().isEmpty();
    }
}
