/*
 * Copies a store's list of server contacts into the Android contacts provider for one account,
 * under a contacts group that it creates or repairs as needed. syncContacts drives the work. It
 * checks the contacts permission and calls ensureGroup. For each contact it then finds the raw
 * contact by source ID with findRawContactId, and either merges the server data into it with
 * updateRawContact or queues a new raw contact through writeContactFields. A second pass reads the
 * account's raw contacts and hands each one whose source ID is absent from the server list to
 * deleteOrMarkContact, then posts the collected local IDs and the contact list on the event bus.
 * Contact rows are queued on a shared BatchOperations batch and applied in chunks, group rows are
 * written straight through the resolver, and the static exitRequested flag, reset at the start of
 * each sync, lets a caller stop either loop between contacts.
 */
package max;

import org.koin.java.KoinJavaComponent;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ContactsSyncer can be used to update the native address book with our contacts.
 */
public class ContactsSyncer {

    /**
     * One logger shared by every instance; its debug level also decides whether updateRawContact
     * logs the full incoming contact before applying it.
     */
    public static final TaggedLogger LOG = new TaggedLogger(ContactsSyncer.class);
    // Checked by the sync loops so that a running sync can stop early.
    public static boolean exitRequested;
    public static AccountTypes settings;

    /**
     * Writes the contact fields to local store
     *
     * @param accountName The account name associated with the ContactsProvider
     * @param theContact The contact to write to local store
     * @param groupId The group ID of the contact group of all our contacts
     * @param batch The batch to add the operations to.
     */
    public void writeContactFields(String accountName, SyncableContact theContact, String groupId,
                            BatchOperations batch, boolean isCorp) {
        // The contact is logged first, then one insert per data kind is queued through a writer
        // built for a new raw contact in the given account, so every row added below belongs to
        // that same raw contact; what each add method does with an empty or null value is decided
        // inside RawContactWriter.
        theContact.logContents();

        RawContactWriter writer = new RawContactWriter(theContact, accountName, batch, isCorp);

        // Add the name and nickname.
        writer.addName(theContact.firstName, theContact.lastName);
        writer.addNickname(theContact.getNickname());

        // Group membership is added only for a non-null, non-empty group ID; with null or an empty
        // string the new contact belongs to no group of ours.
        if (groupId != null && groupId.length() != 0) {
            // The writer's values map is shared by every row it writes, so it is cleared before
            // the membership row is built by hand; otherwise fields already sitting in it would be
            // sent with this insert.
            writer.values.clear();
            writer.values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
            writer.values.put(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, groupId);
            writer.insertValues();
        }

        // Add the organization.
        writer.addOrganization(theContact.getTitle(), theContact.getCompany());

        // Add the phone nubmers.
        boolean isHome = SyncableContact.AddressType.Home.toString().equals(theContact.getAddressType());
        // Each flag is true when the contact's address type string equals that AddressType
        // constant's toString(), and it is passed as the primary marker of the phone of that type;
        // a null or unmatched address type leaves all five false, so no phone is flagged primary.
        boolean isWork = SyncableContact.AddressType.Work.toString().equals(theContact.getAddressType());
        boolean isMobile = SyncableContact.AddressType.Cell.toString().equals(theContact.getAddressType());
        boolean isFaxPhone = SyncableContact.AddressType.Fax.toString().equals(theContact.getAddressType());
        boolean isOther = SyncableContact.AddressType.Other.toString().equals(theContact.getAddressType());
        // The primary email is chosen from the sort key, not the address type: a sort key equal to
        // Email1's string flags the work email, one equal to Email2's string flags the other
        // email.
        boolean isEmail1Primary = SyncableContact.AddressType.Email1.toString().equals(
                theContact.getSortKey());
        boolean isEmail2Primary = SyncableContact.AddressType.Email2.toString().equals(
                theContact.getSortKey());

        // With phone service off for this contact, all five phone types are still passed to
        // addPhone, each with a null number in place of the contact's own and with its primary
        // flag kept.
        if (isPhoneServiceDisabled(theContact)) {
            // Clear all the phones if we don't have PhoneService.
            writer.addPhone(null, ContactsContract.CommonDataKinds.Phone.TYPE_HOME, isHome);
            writer.addPhone(null, ContactsContract.CommonDataKinds.Phone.TYPE_WORK, isWork);
            writer.addPhone(null, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, isMobile);
            writer.addPhone(null, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK, isFaxPhone);
            writer.addPhone(null, ContactsContract.CommonDataKinds.Phone.TYPE_OTHER, isOther);
        } else {
            // Field-to-type mapping is home to TYPE_HOME, work to TYPE_WORK, cell to TYPE_MOBILE,
            // fax to TYPE_FAX_WORK and other to TYPE_OTHER; updateRawContact finds existing phone
            // rows by these same types, so a change here has to be made there as well.
            writer.addPhone(theContact.getHomePhone(),
                                  ContactsContract.CommonDataKinds.Phone.TYPE_HOME, isHome);
            writer.addPhone(theContact.getPhoneWork(),
                                  ContactsContract.CommonDataKinds.Phone.TYPE_WORK, isWork);
            writer.addPhone(theContact.getPhoneCell(), ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE,
                                  isMobile);
            writer.addPhone(theContact.getPhoneFax(),
                                  ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK,
                                  isFaxPhone);
            writer.addPhone(theContact.getOtherPhone(), ContactsContract.CommonDataKinds.Phone.TYPE_OTHER,
                                  isOther);
        }

        // Notes, the IM address and the nickname above go through their own add methods;
        // updateRawContact later deletes the matching row whenever the server value for that field
        // is empty.
        writer.addNote(theContact.getNote());

        // Add IM
        writer.addImAddress(theContact.getImAddress());

        // Add the email addresses.
        writer.addEmail(theContact.getEmailPrimary(),
                                ContactsContract.CommonDataKinds.Email.TYPE_WORK,
                                isEmail1Primary);
        // The primary email is stored as TYPE_WORK and the secondary as TYPE_OTHER; the update
        // path matches existing email rows only by these two types and leaves rows of any other
        // type alone.
        writer.addEmail(theContact.getEmailSecondary(),
                                ContactsContract.CommonDataKinds.Email.TYPE_OTHER,
                                isEmail2Primary);

        // Add the addresses.
        writer.addPostalAddress(theContact.getHomeAddress(),
                                       ContactsContract.CommonDataKinds.StructuredPostal
                                               .TYPE_HOME);
        // Home and work addresses become StructuredPostal rows of TYPE_HOME and TYPE_WORK, the
        // only two postal types updateRawContact reads back and compares.
        writer.addPostalAddress(theContact.getWorkAddress(),
                                       ContactsContract.CommonDataKinds.StructuredPostal
                                               .TYPE_WORK);
    }

    /**
     * Deletes, or marks for deletion, raw contact for the given ID, from local store.
     *
     * @param localId               The localId of the contact to delete
     * @param batch                 List to add the relevant operations to.
     * @param isMultiSelectDelete   If not set, the contact is always deleted.
     * @param contactStore          A ContactStore implementation for use local contact network.
     * @param serverFull            Indicates that the server is full. If set contact is immediately deleted
     *
     * @return 1 if the contact was deleted, 0 otherwise
     */
    public int deleteOrMarkContact(ContentResolver resolver,
                            long localId,
                            BatchOperations batch,
                            boolean isMultiSelectDelete,
                            ContactGroupBase contactStore,
                            boolean serverFull) {

        // Content URI of the one raw contact; wrapped by syncAdapterUri, it is also the target of
        // the delete queued below.
        Uri uri = ContentUris.withAppendedId(RawContacts.CONTENT_URI, localId);
        try (Cursor cursorData = resolver.query(
                Uri.withAppendedPath(uri, RawContacts.Data.CONTENT_DIRECTORY),
                ContactDataProjection.PROJECTION,
                null, // selection
                null, // selectionArgs
                null)) {   // sortOrder

            int deletedContact = 0;
            // Reads DIRTY, DELETED and SOURCE_ID in a separate query; if no raw contact has this
            // ID the state keeps its defaults (not dirty, not deleted, null source ID), so the
            // not-dirty rule below already makes it deletable.
            RawContactState rawContactState = readRawContactState(resolver, localId);

            // Delete if any of the following is true:
            //      1. isMultiSelectDelete is not set
            //      2. The contact isn't dirty on the client
            //      3. The contact was marked as deleted on the client
            //      4. The contact has a source ID
            //      5. The server is full
            boolean delete = !isMultiSelectDelete;
            // The rules are ORed, so a contact survives only when this is a multi-select delete
            // and its row is dirty, not flagged deleted and has a source ID that TextUtil.isEmpty
            // treats as empty; for example, multi-select true, dirty true, deleted false and a
            // null source ID leave delete false here.
            delete = delete || !rawContactState.dirty;
            delete = delete || rawContactState.deleted;
            delete = delete || !TextUtil.isEmpty(rawContactState.sourceId);
            // The server-full flag matters only for a contact that the rules kept: it is then
            // deleted anyway, with a warning, after the store's onLoadStarted is called.
            if(!delete && serverFull) {
                LOG.warnAll("Delete local contact ", localId, " as the server is full");
                contactStore.onLoadStarted();
                delete = true;
            }

            if (delete) {
                LOG.infoAll("Delete (or mark as) contact for ID ", localId);
                // The return value counts a queued delete, not a finished one; the operation only
                // reaches the provider when the batch is applied.
                deletedContact = 1;

                // withYieldAllowed marks this operation as a point where the provider may end its
                // transaction while applying a long batch, so other work on the contacts database
                // is not held up for the whole batch.
                batch.add(
                        ContentProviderOperation.newDelete(
                                RawContactWriter.syncAdapterUri(uri, isMultiSelectDelete))
                                .withYieldAllowed(true).build());

            } else {
                // A kept contact is left in place, the store's onReset is called, and 0 is
                // returned.
                LOG.info("Send update to server");
                contactStore.onReset();
            }

            return deletedContact;
        }
    }

    /**
     * Attempts to find the group ID of the contacts group to use with the native ContactsProvider.
     * If the group does not yet exist, it is newly added.
     *
     * @param contactStore The relevant ContactStore for the operation.
     * @return The group's ID.
     */
    public String ensureGroup(ContentResolver resolver, ContactGroupBase contactStore) {
        // The group is identified by account type, account name and group source ID together; the
        // name, source ID and visibility all come from the store.
        String accountName = contactStore.accountName;
        String sourceId = contactStore.groupSourceId;
        // The title is the string resource whose ID the store keeps in groupId, formatted with the
        // BRAND_NAME string as its one argument; because it is rebuilt on every call, a changed
        // resource or brand name updates an existing group's title further down.
        String upgradedTitle = contactStore.getContext().getString(
                contactStore.groupId,
                contactStore.getContext().getString(R.string.BRAND_NAME));
        boolean groupVisible = contactStore.groupVisible;

        ContactsSyncer.GroupRow groupRow = null;
        // All three keys are matched, and the selection arguments follow the same order as the
        // three placeholders.
        try (Cursor c = resolver.query(ContactsContract.Groups.CONTENT_URI,
                                       new String[]{ContactsContract.Groups._ID,
                                                    ContactsContract.Groups.DELETED,
                                                    ContactsContract.Groups.TITLE},
                                       ContactsContract.Groups.ACCOUNT_TYPE +
                                               "=? AND " +
                                               ContactsContract.Groups.ACCOUNT_NAME +
                                               "=?" + " AND " +
                                               ContactsContract.Groups.SOURCE_ID +
                                               "=?",
                                       new String[]{AccountTypes.ACCOUNT_TYPE, accountName,
                                                    sourceId},
                                       null)) {

            if (c != null) {
                // More than one match only logs a warning; the first row the cursor returns is the
                // one used.
                if (c.getCount() > 1) {
                    // We should only find one matching group - log if we find more.
                    LOG.warn("Multiple matching groups");
                }

                if (c.moveToNext()) {
                    String groupId = c.getString(0);
                    // DELETED is read as text and compared with "1"; any other value counts as not
                    // deleted.
                    boolean deleted = c.getString(1).equals("1");
                    String previousTitle = c.getString(2);
                    groupRow = new ContactsSyncer.GroupRow(groupId, deleted,
                                                            previousTitle);
                }
            }
        }

        String groupId;
        // An existing group keeps its ID and is only repaired, each repair being a direct resolver
        // update done only when its condition holds.
        if (groupRow != null) {
            groupId = groupRow.groupId;
            // If we found a deleted group, undelete it
            if (groupRow.deleted) {
                Uri groupUri = Uri.withAppendedPath(
                        ContactsContract.Groups.CONTENT_URI, groupId);
                // Only DELETED is written, set to "0"; a row count other than 1 is logged as an
                // error, and the method still goes on to return the group ID.
                final ContentValues values = new ContentValues(1);
                values.put(ContactsContract.Groups.DELETED, "0");
                final int rowCount = resolver.update(groupUri, values, null, null);
                if (rowCount != 1) {
                    LOG.errorAll("Updated ", rowCount, " marking group: '", groupId, "' ",
                                      "as not deleted: ",
                                      accountName, ":",
                                      upgradedTitle, ":",
                                      sourceId);
                }
            }

            // And, if the group title indicates that we should use a different
            // group title, update it.
            if (!upgradedTitle.equals(groupRow.title)) {
                // A stored title that differs from the newly formatted one, including a null
                // stored title, is overwritten; as above, a failed update is only logged.
                LOG.infoAll("Updating title from ", groupRow.title, " to ", upgradedTitle);
                final Uri groupUri = Uri.withAppendedPath(
                        ContactsContract.Groups.CONTENT_URI, groupId);
                final ContentValues values = new ContentValues(1);
                values.put(ContactsContract.Groups.TITLE, upgradedTitle);
                final int rowCount = resolver.update(groupUri, values, null, null);
                if (rowCount != 1) {
                    LOG.errorAll("Updated ", rowCount, " refereshing group title: '", groupId, "' ",
                                      accountName, ":",
                                      upgradedTitle, ":",
                                      sourceId);
                }
            }
        } else {
            // OK, so we didn't find it. We need to add the new group, using a special URI.
            final Uri groupUri = RawContactWriter.syncAdapterUri(ContactsContract.Groups.CONTENT_URI, true);
            // Then add the new group.
            final android.content.ContentValues groupValues = new android.content.ContentValues(5);
            // The new group is inserted through syncAdapterUri with true, unlike the plain group
            // URI used for the updates above; its five values carry the account, the title, the
            // source ID and the visibility as 1 or 0.
            groupValues.put(ContactsContract.Groups.ACCOUNT_TYPE, AccountTypes.ACCOUNT_TYPE);
            groupValues.put(ContactsContract.Groups.ACCOUNT_NAME, accountName);
            groupValues.put(ContactsContract.Groups.TITLE, upgradedTitle);
            groupValues.put(ContactsContract.Groups.SOURCE_ID, sourceId);
            groupValues.put(ContactsContract.Groups.GROUP_VISIBLE, groupVisible ? 1 : 0);

            // The provider returns the new row's content URI, and its last path segment is the new
            // group's row ID, kept as a string like the ID read from the cursor.
            final Uri uri = resolver.insert(groupUri, groupValues);
            groupId = uri.getLastPathSegment();
        }
        // The ID is returned as a string because writeContactFields puts it straight into
        // GROUP_ROW_ID.
        return groupId;
    }


    /**
     * True only for BusinessGroupContact instances when the account flag is set. The flag defaults to
     * false, so numbers are written unless it is configured.
     */
    public final boolean isPhoneServiceDisabled(SyncableContact theContact) {
        return (theContact instanceof BusinessGroupContact)
                && (AccountTypes.getBoolean("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.NoPhoneService", false));
    }

    /**
     * Dump out the local contact details for the raw contact matching the given ID.
     *
     * @param localId The id of a raw contact in the contacts database
     * @return The aggregated contact ID
     */
    public long dumpAndFindContactId(ContentResolver resolver, Long localId) {
        // Holds CONTACT_ID from the raw contact row and stays null if no raw contact has this ID.
        String id = null;

        // Each column below is found by name in the loop, so reordering this array only changes
        // the order of the logged line.
        String rawContactColumns[] = new String[] {
                RawContacts._ID,
                RawContacts.ACCOUNT_NAME,
                RawContacts.ACCOUNT_TYPE,
                RawContacts.SOURCE_ID,
                RawContacts.VERSION,
                RawContacts.DIRTY,
                RawContacts.DELETED,
                RawContacts.CONTACT_ID,
                RawContacts.AGGREGATION_MODE,
                RawContacts.SYNC1,
                RawContacts.SYNC2,
                RawContacts.SYNC3,
                RawContacts.SYNC4
        };

        // Look up the raw contact
        try (Cursor c = resolver.query(RawContacts.CONTENT_URI,
                              rawContactColumns,
                              RawContacts._ID + "=?",
                              new String[]{String.valueOf(localId)},
                              null)) {

            // Each row is logged as a line of column names followed by a line of values; the query
            // matches on _ID, and if several rows came back the CONTACT_ID of the last one read
            // would be kept.
            if (c != null && c.moveToFirst()) {
                do {
                    // Build up strings of the column names and values
                    StringBuilder colNames = new StringBuilder();
                    StringBuilder colVals = new StringBuilder();
                    colNames.append("  ");
                    colVals.append("  ");
                    for (int i = 0; i < rawContactColumns.length; ++i) {
                        String col = rawContactColumns[i];
                        int index = c.getColumnIndex(col);
                        colNames.append(col).append(" ");
                        colVals.append(c.getString(index)).append(" ");
                        if (col.equals(RawContacts.CONTACT_ID)) {
                            id = c.getString(index);
                        }
                    }
                    LOG.info(colNames.toString());
                    LOG.info(colVals.toString());
                    LOG.info("");
                } while (c.moveToNext());
            }
        }

        // Columns dumped for the aggregated contact that the raw contact belongs to.
        String contactColumns[] = new String[] {
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.PHOTO_ID,
                ContactsContract.Contacts.IN_VISIBLE_GROUP,
                ContactsContract.Contacts.HAS_PHONE_NUMBER,
                ContactsContract.Contacts.LOOKUP_KEY
        };

        // Stays 0 unless the aggregated contact row is found, so callers get 0 for a raw contact
        // that is missing or not yet aggregated.
        long contactId = 0;
        // The aggregated contact is looked up by the CONTACT_ID string read from the raw contact
        // row above, so this query depends on that loop having run first.
        try (Cursor c2 = resolver.query(ContactsContract.Contacts.CONTENT_URI, contactColumns,
                                       ContactsContract.Contacts._ID + "=?", new String[]{String.valueOf(id)},
                                       null)) {
            if (c2 != null && c2.moveToFirst()) {
                LOG.infoAll("    Aggregated contact ID: ", id);

                // The ID is parsed only after a matching row was found, so the returned value is
                // the aggregated ID that was actually present.
                contactId = Long.parseLong(id);
                do {
                    // Build up strings of the column names and values
                    StringBuilder cNames = new StringBuilder();
                    StringBuilder cVals = new StringBuilder();
                    cNames.append("      ");
                    cVals.append("      ");
                    for (int i = 0; i < contactColumns.length; ++i) {
                        String col = contactColumns[i];
                        int index = c2.getColumnIndex(col);
                        cNames.append(col).append(" ");
                        cVals.append(c2.getString(index)).append(" ");
                    }
                    LOG.info(cNames.toString());
                    LOG.info(cVals.toString());
                    LOG.info("");
                } while (c2.moveToNext());
            }
        }

        // Data rows are dumped through their generic DATA1 to DATA10 columns, because what each of
        // them holds depends on the row's MIMETYPE.
        String dataColumns[] = new String[] {
                Data._ID,
                Data.RAW_CONTACT_ID,
                Data.MIMETYPE,
                Data.IS_PRIMARY,
                ContactsContract.CommonDataKinds.GroupMembership.GROUP_SOURCE_ID,
                Data.DATA1,
                Data.DATA2,
                Data.DATA3,
                Data.DATA4,
                Data.DATA5,
                Data.DATA6,
                Data.DATA7,
                Data.DATA8,
                Data.DATA9,
                Data.DATA10
        };

        try (Cursor c3 = resolver.query(Data.CONTENT_URI, dataColumns,
                        Data.RAW_CONTACT_ID + "=?",
                        new String[]{String.valueOf(localId)},
                        null)) {

            // The header of data column names is logged once, and after it each data row gets its
            // own line of values.
            if (c3 != null && c3.moveToFirst()) {
                LOG.info("    Data");

                // Build up string of the column names
                StringBuilder dcNames = new StringBuilder();
                dcNames.append("      ");
                for (String dataColumn : dataColumns) {
                    dcNames.append(dataColumn).append(" ");
                }
                LOG.info(dcNames.toString());


                do {
                    StringBuilder dcVals = new StringBuilder();
                    dcVals.append("      ");
                    for (String dataColumn : dataColumns) {
                        int index = c3.getColumnIndex(dataColumn);
                        dcVals.append(c3.getString(index)).append(" ");
                    }
                    LOG.info(dcVals.toString());
                    LOG.info("");
                } while (c3.moveToNext());
            }
        }

        return(contactId);
    }

    /**
     * Gets the local ID for the local contact matching the given source (ID).
     *
     * @param sourceId The source ID of the contact to find the raw contact for
     * @return The local ID (corresponding to RawContacts._ID), or 0 if not found.
     */
    public long findRawContactId(ContentResolver resolver, String sourceId) {
        // 0 stands for not found, which is the value syncContacts tests for before deciding to
        // update or add.
        long localId = 0;

        // Look up the raw contact
        try (Cursor c = resolver.query(
                RawContacts.CONTENT_URI,
                new String[]{RawContacts._ID},
                RawContacts.ACCOUNT_TYPE + "=? AND " + RawContacts.SOURCE_ID + "=?",
                new String[]{AccountTypes.ACCOUNT_TYPE, sourceId},
                null)) {
            // The match uses account type and source ID only, not account name, so a row with that
            // source ID from any account of this type is found; with several matches the first row
            // returned is used.
            if (c != null && c.moveToFirst()) {
                localId = c.getLong(0);
            }
        }

        return localId;
    }

    /**
     * Update this contact with those of the external contact
     *
     * @param theirContact The external contact to use to update our contact
     * @param localId The local id of the contact to update
     * @param batch The batch to add the modified fields to
     * @return 1 if the contact has changed, 0 otherwise
     */
    public int updateRawContact(ContentResolver resolver,
                         SyncableContact theirContact,
                         long localId,
                         BatchOperations batch,
                         boolean isCorp,
                         ContactGroupBase contactStore) {

        // Which of their phone numbers and email addresses are primary
        boolean isHome = SyncableContact.AddressType.Home.toString().equals(theirContact.getAddressType());
        // Primary flags of their contact, worked out exactly as in writeContactFields; each is
        // later passed as 1 or 0, the wanted primary state of the phone or email row of that type.
        boolean isWork = SyncableContact.AddressType.Work.toString().equals(theirContact.getAddressType());
        boolean isMobile = SyncableContact.AddressType.Cell.toString().equals(theirContact.getAddressType());
        boolean isFaxPhone = SyncableContact.AddressType.Fax.toString().equals(theirContact.getAddressType());
        boolean isOther = SyncableContact.AddressType.Other.toString().equals(theirContact.getAddressType());
        boolean isEmail1Primary = SyncableContact.AddressType.Email1.toString().equals(
                theirContact.getSortKey());
        boolean isEmail2Primary = SyncableContact.AddressType.Email2.toString().equals(
                theirContact.getSortKey());

        // Variables for the calculated fields from the local contact
        String firstName = null;
        // Each local copy stays null until a data row of its kind is read in the loop below; after
        // the loop, a null copy leads to an insert of their value, and a row whose column itself
        // held null counts the same as no row.
        String lastName = null;
        String primaryCompanyName = null;
        String primaryTitle = null;
        String homePhone = null;
        String workPhone = null;
        String mobilePhone = null;
        String faxPhone = null;
        String otherPhone = null;
        String email1 = null;
        String email2 = null;
        String notes = null;
        String imAddress = null;
        byte[] photo = null;
        String nickname = null;
        String street1 = null;
        String city1 = null;
        String country1 = null;
        String state1 = null;
        String postcode1 = null;
        String street2 = null;
        String city2 = null;
        String country2 = null;
        String state2 = null;
        String postcode2 = null;

        // Both cursors are closed in the finally block, including on the paths where the data
        // cursor is never opened.
        Cursor cursor = null;
        Cursor dataCursor = null;
        // The writer targets an existing raw contact; its changed flag becomes the method's
        // result, and its shared values map is cleared before each row is built so fields from one
        // row do not go into another.
        RawContactWriter writer = new RawContactWriter(localId, theirContact, batch,
                                                isCorp);
        try {
            // Query the raw contact, reading the source ID we need to store locally
            Uri uri = ContentUris.withAppendedId(RawContacts.CONTENT_URI, localId);
            // Only SOURCE_ID is read; an empty result means the raw contact no longer exists, and
            // then only an error is logged.
            cursor = resolver.query(uri, new String[] {RawContacts.SOURCE_ID}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String localSourceId;
                // Records the local ID on their contact object, the same field syncContacts fills
                // for matched rows in its delete pass.
                theirContact.contactId = localId;
                localSourceId = cursor.getString(0);
                String theirSourceId = theirContact.getSourceId();

                // If that source ID has changed, apply the change
                writer.values.clear();
                // An update of SOURCE_ID is queued only when putIfChanged put a value, so an
                // unchanged source ID costs no operation.
                writer.putIfChanged(RawContacts.SOURCE_ID, localSourceId, theirSourceId);
                if (writer.values.size() > 0) {
                    writer.updateRow(uri);
                }

                // Now find all the contact data for this raw contact, comparing with their details.
                Uri dataUri = Uri.withAppendedPath(uri, RawContacts.Data.CONTENT_DIRECTORY);
                dataCursor =
                        resolver.query(dataUri, ContactDataProjection.PROJECTION, null, null, null);

                // A null data cursor is only logged: createContact still receives it, and the loop
                // and fill-in steps below then treat the raw contact as having no data rows at
                // all.
                if (dataCursor == null) {
                    LOG.errorAll("Cursor was null for: ", dataUri);
                }

                SyncableContact ourContact = contactStore.createContact(localId, localSourceId,
                                                     dataCursor);
                if (dataCursor != null) {
                    // createContact may have moved the cursor, so it is rewound to before the
                    // first row so that the loop below sees every row.
                    dataCursor.moveToPosition(-1);
                }

                // Update if isCorp is not set, if the contact isn't dirty locally, or if our
                // version of the contact is the same as theirs (isEquivalentTo leaves out the home,
                // work and other numbers, nickname, IM and postal addresses, which the sync also
                // writes and uploads).
                RawContactState rawContactState = readRawContactState(resolver, localId);
                // syncContacts always passes isCorp true, so there the update runs only when the
                // local row is not dirty or the two contacts match. Otherwise the local edits are
                // kept and a server update is requested instead.
                boolean needToUpdate = !isCorp;
                // Example: with isCorp true, a dirty local row and a work phone that differs from
                // theirs, all three parts are false, so no data row is touched and the store's
                // onReset is called instead.
                needToUpdate = needToUpdate || !rawContactState.dirty;
                needToUpdate = needToUpdate || (ourContact.isEquivalentTo(theirContact, false)
                        && TextUtil.isEqual(ourContact.getHomePhone(), theirContact.getHomePhone())
                        && TextUtil.isEqual(ourContact.getPhoneWork(), theirContact.getPhoneWork())
                        && TextUtil.isEqual(ourContact.getOtherPhone(), theirContact.getOtherPhone())
                        && TextUtil.isEqual(ourContact.getNickname(), theirContact.getNickname())
                        && TextUtil.isEqual(ourContact.getImAddress(), theirContact.getImAddress())
                        && TextUtil.isEqual(ourContact.getHomeAddress(), theirContact.getHomeAddress())
                        && TextUtil.isEqual(ourContact.getWorkAddress(), theirContact.getWorkAddress()));

                if (needToUpdate) {
                    if (LOG.isDebugLoggable()) {
                        theirContact.logContents();
                    }

                    // Walks every data row of the raw contact; rows of any kind not handled below,
                    // and phone or email rows of other types, stay as they are.
                    while ((dataCursor != null) && dataCursor.moveToNext()) {
                        // Columns are read by position from ContactDataProjection.PROJECTION: 0 is
                        // the data row ID, 2 the MIME type, 3 the primary flag, and 4 onwards the
                        // per-kind data columns read in each branch, so reordering that projection
                        // breaks every read in this loop.
                        long id = dataCursor.getLong(0);
                        String mimetype = dataCursor.getString(2);
                        Uri entryUri = ContentUris.withAppendedId(
                                ContactsContract.Data.CONTENT_URI, id);

                        // Compare this data entry with their details, updating
                        // or deleting it as necessary.
                        String phone, email;
                        int type, isPrimary;
                        if (mimetype.equals(
                                ContactsContract.CommonDataKinds.StructuredName
                                        .CONTENT_ITEM_TYPE)) {
                            // Given and family names are compared separately, and only the parts
                            // that changed are written, in one update of this row.
                            firstName = dataCursor.getString(5);
                            lastName = dataCursor.getString(6);
                            String theirFirstName = theirContact.firstName;
                            String theirLastName = theirContact.lastName;
                            writer.values.clear();
                            writer.putIfChanged(
                                    ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                                    firstName, theirFirstName);
                            writer.putIfChanged(
                                    ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
                                    lastName, theirLastName);
                            if (writer.values.size() > 0) {
                                writer.updateRow(entryUri);
                            }
                        } else if (mimetype.equals(
                                ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE)) {
                            // Their nickname empty deletes the local row, a different non-empty
                            // one replaces it, and an equal one leaves the row as it is.
                            nickname = dataCursor.getString(4);
                            String theirNickname = theirContact.getNickname();
                            writer.values.clear();
                            if (!TextUtils.isEmpty(theirNickname)) {
                                if (!TextUtils.equals(nickname, theirNickname)) {
                                    writer.values.put(
                                            ContactsContract.CommonDataKinds.Nickname.NAME,
                                            theirNickname);
                                    writer.updateRow(entryUri);
                                }
                            } else {
                                writer.deleteRow(entryUri);
                            }
                        } else if (mimetype.equals(
                                ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)) {
                            // The title is read from position 7 and the company from 4; the row is
                            // deleted only when both their title and their company are empty,
                            // otherwise only the changed parts are written.
                            primaryTitle = dataCursor.getString(7);
                            primaryCompanyName = dataCursor.getString(4);
                            String theirPrimaryTitle = theirContact.getTitle();
                            String theirPrimaryCompanyName = theirContact.getCompany();
                            writer.values.clear();
                            if (TextUtils.isEmpty(theirPrimaryTitle)
                                    && TextUtils.isEmpty(theirPrimaryCompanyName)) {
                                writer.deleteRow(entryUri);
                            } else {
                                writer.putIfChanged(
                                        ContactsContract.CommonDataKinds.Organization.TITLE,
                                        primaryTitle, theirPrimaryTitle);
                                writer.putIfChanged(
                                        ContactsContract.CommonDataKinds.Organization.COMPANY,
                                        primaryCompanyName, theirPrimaryCompanyName);
                                if (writer.values.size() > 0) {
                                    writer.updateRow(entryUri);
                                }
                            }
                        } else if (mimetype.equals(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                            phone = dataCursor.getString(4);
                            type = dataCursor.getInt(5);
                            isPrimary = dataCursor.getInt(3);
                            // Each phone row is matched to one of their five numbers by its TYPE;
                            // with phone service off their number becomes null before the
                            // comparison, and the wanted primary state is passed as 1 or 0 from
                            // the flags above.
                            if (type == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
                                // Recording the local number marks this type as present, so the
                                // fill-in step after the loop does not add a second mobile row.
                                mobilePhone = dataCursor.getString(4);
                                String theirPhone2 = theirContact.getPhoneCell();
                                // We won't use their phone numbers if we don't have PhoneService
                                if (isPhoneServiceDisabled(theirContact)) {
                                    theirPhone2 = null;
                                }
                                writer.updatePhone(phone, theirPhone2, isPrimary,
                                                            isMobile ? 1 : 0, entryUri);
                            } else if (type == ContactsContract.CommonDataKinds.Phone
                                                                   .TYPE_HOME) {
                                homePhone = dataCursor.getString(4);
                                String theirPhone1 = theirContact.getHomePhone();
                                // We won't use their phone numbers if we don't have PhoneService
                                if (isPhoneServiceDisabled(theirContact)) {
                                    theirPhone1 = null;
                                }
                                writer.updatePhone(phone, theirPhone1, isPrimary,
                                                            isHome ? 1 : 0, entryUri);
                            } else if (type == ContactsContract.CommonDataKinds.Phone
                                                                   .TYPE_WORK) {
                                workPhone = dataCursor.getString(4);
                                String theirPhone3 = theirContact.getPhoneWork();
                                // We won't use their phone numbers if we don't have PhoneService
                                if (isPhoneServiceDisabled(theirContact)) {
                                    theirPhone3 = null;
                                }
                                writer.updatePhone(phone, theirPhone3, isPrimary,
                                                            isWork ? 1 : 0, entryUri);
                            } else if (type == ContactsContract.CommonDataKinds.Phone
                                                                   .TYPE_FAX_WORK) {
                                faxPhone = dataCursor.getString(4);
                                String theirPhone4 = theirContact.getPhoneFax();
                                // We won't use their phone numbers if we don't have PhoneService
                                if (isPhoneServiceDisabled(theirContact)) {
                                    theirPhone4 = null;
                                }
                                writer.updatePhone(phone, theirPhone4, isPrimary,
                                                            isFaxPhone ? 1 : 0, entryUri);
                            } else if (type == ContactsContract.CommonDataKinds.Phone
                                                                   .TYPE_OTHER) {
                                otherPhone = dataCursor.getString(4);
                                String theirPhone5 = theirContact.getOtherPhone();
                                // We won't use their phone numbers if we don't have PhoneService
                                if (isPhoneServiceDisabled(theirContact)) {
                                    theirPhone5 = null;
                                }
                                writer.updatePhone(phone, theirPhone5, isPrimary,
                                                            isOther ? 1 : 0, entryUri);
                            }
                        } else if (mimetype.equals(
                                ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)) {
                            // Notes follow the nickname rule: empty from them deletes the local
                            // row, different replaces it, and equal leaves it.
                            notes = dataCursor.getString(4);
                            String theirNote = theirContact.getNote();

                            writer.values.clear();
                            if (!TextUtils.isEmpty(theirNote)) {
                                if (!TextUtils.equals(notes, theirNote)) {
                                    writer.values.put(
                                            ContactsContract.CommonDataKinds.Note.NOTE,
                                            theirNote);
                                    writer.updateRow(entryUri);
                                }
                            } else {
                                writer.deleteRow(entryUri);
                            }
                        } else if (mimetype.equals(
                                ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
                            // Only TYPE_WORK and TYPE_OTHER rows are matched, against their
                            // primary and secondary email in the same pairing writeContactFields
                            // uses.
                            email = dataCursor.getString(4);
                            type = dataCursor.getInt(5);
                            isPrimary = dataCursor.getInt(3);
                            if (type == ContactsContract.CommonDataKinds.Email.TYPE_WORK) {
                                email1 = dataCursor.getString(4);
                                String theirEmail1 = theirContact.getEmailPrimary();
                                writer.updateEmail(email, theirEmail1, isPrimary,
                                                              isEmail1Primary ? 1 : 0, entryUri);
                            } else if (type == ContactsContract.CommonDataKinds.Email.TYPE_OTHER) {
                                email2 = dataCursor.getString(4);
                                String theirEmail2 = theirContact.getEmailSecondary();
                                writer.updateEmail(email, theirEmail2, isPrimary,
                                                              isEmail2Primary ? 1 : 0, entryUri);
                            }
                        } else if (mimetype.equals(
                                ContactsContract.CommonDataKinds.StructuredPostal
                                        .CONTENT_ITEM_TYPE)) {
                            // Postal rows are split by TYPE; street, postcode, state, city and
                            // country come from positions 7, 8, 9, 10 and 11 and are passed to
                            // updatePostalAddress together with their full address for comparison.
                            type = dataCursor.getInt(5);
                            if (type ==
                                    ContactsContract.CommonDataKinds.StructuredPostal
                                            .TYPE_HOME) {
                                street1 = dataCursor.getString(7);
                                city1 = dataCursor.getString(10);
                                state1 = dataCursor.getString(9);
                                postcode1 = dataCursor.getString(8);
                                country1 = dataCursor.getString(11);
                                writer.updatePostalAddress(theirContact.getHomeAddress(), street1,
                                                                   city1, state1,
                                                                   postcode1, country1,
                                                                   entryUri);
                            } else if (type == ContactsContract.CommonDataKinds
                                                       .StructuredPostal.TYPE_WORK) {
                                street2 = dataCursor.getString(7);
                                city2 = dataCursor.getString(10);
                                state2 = dataCursor.getString(9);
                                postcode2 = dataCursor.getString(8);
                                country2 = dataCursor.getString(11);
                                writer.updatePostalAddress(theirContact.getWorkAddress(), street2,
                                                                   city2, state2,
                                                                   postcode2, country2,
                                                                   entryUri);
                            }
                        } else if (mimetype.equals(
                                ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                                && theirContact.hasPhoto()) {
                            // If they have a photo available
                            byte[] localPhoto = dataCursor.getBlob(12);

                            // Get the byte array from the Contact
                            byte[] theirPhoto = theirContact.getPhotoBytes();

                            // This branch is reached only when hasPhoto() is true, so a contact
                            // reporting no photo never removes the local photo row here; the local
                            // bytes come from position 12.
                            writer.values.clear();

                            if (theirPhoto != null) {
                                // If the photos differ then update
                                if (!Arrays.equals(localPhoto, theirPhoto)) {
                                    // The bytes go into the data15 column, the column behind
                                    // Photo.PHOTO used by the insert further down; onPhotoChanged
                                    // is called after a replace and after a delete alike.
                                    writer.values.put("data15", theirPhoto);
                                    writer.updateRow(entryUri);
                                    writer.onPhotoChanged();
                                }
                            } else {
                                // No photo from them, so delete
                                writer.deleteRow(entryUri);
                                writer.onPhotoChanged();
                            }

                            // Recording the local bytes marks the photo as present so no second
                            // one is inserted; a photo row whose blob is null still counts as
                            // missing.
                            photo = localPhoto;
                        } else if (mimetype.equals("vnd.com.cysadex.accession.android/im")) {
                            // Rows of the custom MIME type checked above keep the address in DATA1
                            // and follow the nickname rule: empty from them deletes the row,
                            // different replaces it.
                            imAddress = dataCursor.getString(4);
                            String theirIMAddress = theirContact.getImAddress();
                            writer.values.clear();
                            if (!TextUtils.isEmpty(theirIMAddress)) {
                                if (!TextUtils.equals(imAddress, theirIMAddress)) {
                                    writer.values.put(ContactsContract.Data.DATA1, theirIMAddress);
                                    writer.updateRow(entryUri);
                                }
                            } else {
                                writer.deleteRow(entryUri);
                            }
                        }
                    }

                    // Fill-in phase: each kind with no usable local row gets their value through
                    // the same add methods writeContactFields uses, so fields set on the server
                    // since the last sync are added here.
                    if (firstName == null && lastName == null) {
                        writer.addName(theirContact.firstName, theirContact.lastName);
                    }

                    if (homePhone == null) {
                        String theirHomePhone = theirContact.getHomePhone();
                        // Phone service is checked again because these inserts do not pass through
                        // the checks made inside the loop.
                        if (isPhoneServiceDisabled(theirContact)) {
                            theirHomePhone = null;
                        }
                        writer.addPhone(theirHomePhone,
                                              ContactsContract.CommonDataKinds.Phone
                                                      .TYPE_HOME,
                                              isHome);
                    }
                    if (workPhone == null) {
                        String theirWorkPhone = theirContact.getPhoneWork();
                        if (isPhoneServiceDisabled(theirContact)) {
                            theirWorkPhone = null;
                        }
                        writer.addPhone(theirWorkPhone,
                                              ContactsContract.CommonDataKinds.Phone
                                                      .TYPE_WORK,
                                              isWork);
                    }
                    if (mobilePhone == null) {
                        String theirMobilePhone = theirContact.getPhoneCell();
                        if (isPhoneServiceDisabled(theirContact)) {
                            theirMobilePhone = null;
                        }
                        writer.addPhone(theirMobilePhone,
                                              ContactsContract.CommonDataKinds.Phone
                                                      .TYPE_MOBILE,
                                              isMobile);
                    }
                    if (faxPhone == null) {
                        String theirFaxPhone = theirContact.getPhoneFax();
                        if (isPhoneServiceDisabled(theirContact)) {
                            theirFaxPhone = null;
                        }
                        writer.addPhone(theirFaxPhone,
                                              ContactsContract.CommonDataKinds.Phone
                                                      .TYPE_FAX_WORK,
                                              isFaxPhone);
                    }
                    if (otherPhone == null) {
                        String theirOtherPhone = theirContact.getOtherPhone();
                        if (isPhoneServiceDisabled(theirContact)) {
                            theirOtherPhone = null;
                        }
                        writer.addPhone(theirOtherPhone,
                                              ContactsContract.CommonDataKinds.Phone
                                                      .TYPE_OTHER,
                                              isOther);
                    }

                    // Emails are filled in by type the same way: a missing TYPE_WORK row gets
                    // their primary email, a missing TYPE_OTHER row their secondary.
                    if (email1 == null) {
                        writer.addEmail(theirContact.getEmailPrimary(),
                                                ContactsContract.CommonDataKinds.Email
                                                        .TYPE_WORK,
                                                isEmail1Primary);
                    }
                    if (email2 == null) {
                        writer.addEmail(theirContact.getEmailSecondary(),
                                                ContactsContract.CommonDataKinds.Email
                                                        .TYPE_OTHER,
                                                isEmail2Primary);
                    }

                    // A missing note row gets their note, and a missing IM row below gets their IM
                    // address.
                    if (notes == null) {
                        String theirNote = theirContact.getNote();
                        writer.addNote(theirNote);
                    }

                    if (imAddress == null) {
                        String theirIMAddress = theirContact.getImAddress();
                        writer.addImAddress(theirIMAddress);
                    }

                    // A photo row is inserted only when no local photo bytes were read, their
                    // contact reports a photo, and its bytes are non-null.
                    if (photo == null) {
                        // If they have a photo available
                        if (theirContact.hasPhoto()) {
                            // Get the byte array
                            byte[] theirPhotoCase = theirContact.getPhotoBytes();

                            // Insert it
                            if (theirPhotoCase != null) {
                                // The photo row is built by hand, so the shared values are cleared
                                // first and then given just the MIME type and the bytes.
                                writer.values.clear();
                                writer.values.put(
                                                        ContactsContract.Data
                                                                .MIMETYPE,
                                                        ContactsContract
                                                                .CommonDataKinds.Photo
                                                                .CONTENT_ITEM_TYPE);
                                writer.values.put(
                                                        ContactsContract.CommonDataKinds
                                                                .Photo.PHOTO,
                                                        theirPhotoCase);
                                writer.insertValues();
                            }
                        }
                    }

                    if (nickname == null) {
                        String theirNickname = theirContact.getNickname();
                        writer.addNickname(theirNickname);
                    }

                    // Organisation and postal addresses count as present when any one of their
                    // parts was read, so a row holding only a company is updated above and never
                    // duplicated here.
                    if (primaryCompanyName == null && primaryTitle == null) {
                        String theirPrimaryTitle = theirContact.getTitle();
                        String theirPrimaryCompanyName = theirContact.getCompany();
                        writer.addOrganization(theirPrimaryTitle,
                                                   theirPrimaryCompanyName);
                    }

                    if (street1 == null && city1 == null && state1 == null
                            && postcode1 == null && country1 == null) {
                        writer.addPostalAddress(theirContact.getHomeAddress(),
                                                       ContactsContract.CommonDataKinds
                                                               .StructuredPostal
                                                               .TYPE_HOME);
                    }
                    if (street2 == null && city2 == null && state2 == null
                            && postcode2 == null && country2 == null) {
                        writer.addPostalAddress(theirContact.getWorkAddress(),
                                                       ContactsContract.CommonDataKinds
                                                               .StructuredPostal
                                                               .TYPE_WORK);
                    }

                    // If isCorp is set, ensure that the contact is marked as
                    // not dirty after our update
                    if (isCorp) {
                        // putIfChanged compares the DIRTY value read earlier with "0": a row read
                        // as dirty gets one update writing "0", while a clean row gets no
                        // operation.
                        boolean isDirty = rawContactState.dirty;
                        writer.values.clear();
                        writer.putIfChanged(RawContacts.DIRTY,
                                               isDirty ? "1" : "0", "0");
                        if (writer.values.size() > 0) {
                            writer.updateRow(uri);
                        }
                    }
                } else {
                    // The local edits are kept and no data row is touched; the store's onReset is
                    // called.
                    LOG.info("Update server with local changes");
                    contactStore.onReset();
                }
            } else {
                // Failed to find raw contact - just log it.
                LOG.error("Failed to find raw contact for " + localId);
            }
        } finally {
            Closer.closeQuietly(cursor);
            Closer.closeQuietly(dataCursor);
        }

        // The contact is logged again only when the writer recorded a change, and that same flag
        // becomes the 1 or 0 that syncContacts adds to its update count.
        if (writer.changed) {
            theirContact.logContents();
        }

        return (writer.changed ? 1 : 0);
    }

    /**
     * Utility state holder class for raw contact information.
     */
    public static class RawContactState {
        /**
         * The fields keep their defaults, false, false and null, when readRawContactState finds no
         * row.
         */
        public boolean dirty;
        public boolean deleted;
        public String sourceId;

        @Override
        public String toString() {
            // Used only for logging.
            return "Dirty: " + dirty + ", Deleted: " + deleted + ", SourceID: " + sourceId;
        }
    }

    /**
     * Gets the state associated with the given raw contact.
     *
     * @param localId The local ID of the contact (RawContacts._ID).
     * @return The state associated with the given contact.
     */
    public final RawContactState readRawContactState(ContentResolver resolver, Long localId) {
        // A new state is built for each call and nothing is cached, so each caller sees the row as
        // the provider has it at that moment.
        RawContactState result = new RawContactState();


        try (Cursor c = resolver.query(
                RawContacts.CONTENT_URI,
                new String[]{
                        RawContacts.DIRTY, RawContacts.DELETED, RawContacts.SOURCE_ID
                },
                RawContacts._ID + " = ?",
                new String[]{String.valueOf(localId)},
                null)) {

            if (c != null && c.moveToFirst()) {
                // DIRTY and DELETED count as set only when the stored value is exactly 1; any
                // other value reads as false.
                result.dirty = (c.getInt(0) == 1);
                result.deleted = (c.getInt(1) == 1);
                result.sourceId = c.getString(2);
            }
        }

        return result;
    }

    /**
     * Immutable copy of the group row found by ensureGroup: its ID as text, its DELETED flag and
     * its stored title.
     */
    public static class GroupRow {
        public final String groupId;
        public final boolean deleted;
        public final String title;

        public GroupRow(String groupId, boolean deleted, String title) {
            this.groupId = groupId;
            this.deleted = deleted;
            this.title = title;
        }
    }

    // Synchronise the contacts.
    public synchronized void syncContacts(ContactGroupBase theStore) {
        // synchronized stops two syncs on the same ContactsSyncer from running at once, but the
        // static exitRequested flag is shared with every other instance.
        SyncRequestAction action = new SyncRequestAction(theStore);
        // The permission manager is taken from the Koin container with the action as the third
        // argument; without contacts permission the method returns before reading or writing
        // anything.
        PermissionManager permissionManager = KoinJavaComponent.get(PermissionManager.class, null, action);
        if (!permissionManager.hasContactsPermission()) {
            LOG.info("We do not have contacts permission. Not syncing contacts.");
            return;
        }

        LOG.infoAll("In syncContacts for ", theStore);
        // Reset before the loops, so a stop request left over from an earlier sync does not end
        // this one.
        exitRequested = false;
        // The store's own list is used, not a copy: the loops set contactId on its entries, and
        // the same list is posted on the event bus at the end.
        List<SyncableContact> contacts = theStore.contacts;

        ContentResolver resolver = theStore.getContext().getContentResolver();
        int numContactsUpdated = 0;
        int numContactsAdded = 0;
        int numContactsProcessed = 0;

        // Only SQLiteException is caught; it is logged and ends the sync at that point, so no
        // event is posted.
        try {
            // First add any contacts we haven't seen before and update existing contacts
            if (contacts.size() != 0) {
                // Group setup and the update pass run only for a non-empty list; an empty list
                // goes straight to the delete pass, where every raw contact of the account that
                // matches the store's selection is handed to deleteOrMarkContact.
                String groupId = ensureGroup(resolver, theStore);
                // One batch serves every contact in this pass; applyIfFull after each contact and
                // applyAll after the loop send its operations in chunks.
                BatchOperations batch = new BatchOperations(resolver, "sync update contacts", 400);
                for (SyncableContact contact : contacts) {
                    // A stop request returns at once, before applyAll, the delete pass and the
                    // event post are reached.
                    if (exitRequested) {
                        LOG.info("Stop update loop due to exit request");
                        return;
                    }

                    // Contacts for which the store's isContactSelectable returns true are skipped
                    // entirely, including onContactSelected and the batch check below.
                    if (theStore.isContactSelectable(contact)) {
                        continue;
                    }

                    // Lookup by source ID comes first; 0 means no raw contact of this account type
                    // carries that source ID.
                    long localId = findRawContactId(resolver, contact.getSourceId());
                    if (localId != 0) {
                        // isCorp is always passed as true here, so a dirty local row keeps its
                        // edits unless it matches the server, and an updated row has DIRTY
                        // cleared.
                        int updated = updateRawContact(resolver, contact,
                                                                     localId, batch,
                                                                     true, theStore);
                        numContactsUpdated += updated;
                        numContactsProcessed++;
                    } else {
                        // We don't have the contact locally by source ID - see if the store has a matching local contact.
                        SyncableContact matchingContact = theStore.transformContact(contact);
                        // When the store maps the server contact to an existing local one, that
                        // local row, found through its contactId, is updated from the server data
                        // and the store is told through onContactAdded.
                        if (matchingContact != null) {
                            // Update the local contact of that match
                            int updated = updateRawContact(resolver, contact,
                                                                         matchingContact.contactId, batch,
                                                                         true, theStore);
                            numContactsUpdated += updated;

                            theStore.onContactAdded(matchingContact);
                        } else {
                            // With no local match a new raw contact is queued, joined to the group
                            // returned by ensureGroup.
                            writeContactFields(theStore.accountName, contact, groupId,
                                                             batch, true);
                            numContactsAdded++;
                            numContactsProcessed++;
                        }
                    }

                    // onContactSelected is called for every contact that is not skipped, whether it was
                    // updated, matched locally or added.
                    theStore.onContactSelected(contact);
                    // Each contact that is not skipped reaches this check, so the batch is flushed
                    // whenever it fills up during the loop.
                    batch.applyIfFull();
                }
                batch.applyAll();
            }

            // Now remove any contacts that have been deleted on the server.
            BatchOperations batch = new BatchOperations(resolver, "sync delete contacts", 400);

            // ACCOUNT_NAME and ACCOUNT_TYPE as query parameters limit the query to raw contacts of
            // this account; the store's selection and arguments narrow it further.
            Uri uri = RawContacts.CONTENT_URI.buildUpon()
                    .appendQueryParameter(RawContacts.ACCOUNT_NAME, theStore.accountName)
                    .appendQueryParameter(RawContacts.ACCOUNT_TYPE, AccountTypes.ACCOUNT_TYPE).build();

            int numContactsDeleted = 0;
            // Collects every local ID handed to deleteOrMarkContact, whether that call deleted the
            // contact or kept it.
            ArrayList<Long> contactIdsDeleted = new ArrayList<>(contacts.size());
            try (Cursor contactsCursor = resolver.query(uri, new String[]{RawContacts._ID,
                                                                          RawContacts.SOURCE_ID},
                                                       theStore.getSelection(),
                                                       theStore.getSelectionArgs(), null)) {

                // Loop through the local contacts, recording the local IDs on the matching
                // server contacts. We build a map of source IDs -> server contacts to do this.
                Map<String, SyncableContact> serverContacts = new HashMap<String, SyncableContact>(contacts.size());
                // Keyed by source ID: with duplicate source IDs the later contact wins, and a null
                // source ID is still a usable HashMap key.
                for (SyncableContact contact : contacts) {
                    serverContacts.put(contact.getSourceId(), contact);
                }

                while (contactsCursor != null && contactsCursor.moveToNext()) {
                    if (exitRequested) {
                        LOG.info("Stop delete loop due to exit request");
                        return;
                    }

                    // Column 1 is SOURCE_ID and column 0 is _ID, in the order of the projection
                    // above.
                    String sourceID = contactsCursor.getString(1);
                    long localId = contactsCursor.getLong(0);

                    SyncableContact c = serverContacts.get(sourceID);
                    // A local row whose source ID is on the server list stays, and its local ID is
                    // written onto the matching server contact.
                    if (c != null) {
                        c.contactId = localId;
                    } else {
                        // We haven't found this contact on the server, so it's been deleted.
                        boolean serverFull = theStore.isSearchable();
                        // isMultiSelectDelete is passed as true, so the row is deleted only when
                        // one of deleteOrMarkContact's rules holds; otherwise the store's onReset
                        // is called and the row stays.
                        int deleted = deleteOrMarkContact(
                                theStore.getContext().getContentResolver(), localId, batch,
                                true, theStore, serverFull);
                        numContactsDeleted += deleted;
                        numContactsProcessed++;
                        contactIdsDeleted.add(localId);
                        batch.applyIfFull();
                    }
                }
                batch.applyAll();
                // The counts are logged only once the delete pass has run to the end.
                LOG.infoAll("Processed ", numContactsProcessed, ", added ", numContactsAdded, ", updated ", numContactsUpdated, ", deleted ", numContactsDeleted, " contacts");
            }

            // Post the deleted contact IDs and the synced contacts to the event bus
            ContactsEventBus contactsEventBus =
                    KoinJavaComponent.get(ContactsEventBus.class);
            // The event carries the bus itself, the collected local IDs and the full server list,
            // and is posted through the bus's handler rather than delivered on this thread.
            contactsEventBus.handler.post(new ContactsUpdateEvent(contactsEventBus,
                                                                     contactIdsDeleted,
                                                                     contacts));
        } catch (SQLiteException e) {
            // Operations already applied by earlier batches stay applied.
            LOG.errorWithStack("Hit exception applying contact changes", e);
        }
    }
}
