package max

import android.content.ContentProviderOperation
import android.content.ContentValues
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.Im
import android.provider.ContactsContract.CommonDataKinds.Nickname
import android.provider.ContactsContract.CommonDataKinds.Note
import android.provider.ContactsContract.CommonDataKinds.Organization
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal
import android.provider.ContactsContract.RawContacts
import android.text.TextUtils

/**
 * Queues the provider operations that write one raw contact of the app's account into batch; with
 * isCorp (a write from the server's contacts) as the sync adapter, so the rows are not marked
 * dirty, otherwise as a user's edit that the next upload sends. Built with an account name it inserts a new
 * raw contact and its data rows refer back to that insert; built with a raw contact id it edits
 * that contact. values is the scratch row that insertValues and updateRow write; changed records
 * whether any operation was queued.
 */
class RawContactWriter private constructor(
    private val rawContactId: Long?,
    private val contact: SyncableContact,
    private val batch: BatchOperations,
    private val isCorp: Boolean
) {
    @JvmField
    val values = ContentValues()

    @JvmField
    var changed = false

    /** Index in batch of the raw contact insert, for a new contact. */
    private var backReference = 0

    /** A new raw contact in accountName, keeping the server's id of the contact as its source id. */
    constructor(contact: SyncableContact, accountName: String?, batch: BatchOperations, isCorp: Boolean) :
        this(null, contact, batch, isCorp) {
        backReference = batch.size
        val insert = ContentProviderOperation.newInsert(syncAdapterUri(RawContacts.CONTENT_URI, isCorp))
            .withValue(RawContacts.ACCOUNT_NAME, accountName)
            .withValue(RawContacts.ACCOUNT_TYPE, AccountTypes.ACCOUNT_TYPE)
            .withValue(RawContacts.SOURCE_ID, contact.sourceId)
            .withValue(RawContacts.SYNC1, contact.sourceKey)
            .withValue(RawContacts.SYNC2, (contact as? OffSwitchBgContact)?.key)
        addOperation(insert.build())
    }

    /** Edits the existing raw contact rawContactId. */
    constructor(rawContactId: Long, contact: SyncableContact, batch: BatchOperations, isCorp: Boolean) :
        this(rawContactId as Long?, contact, batch, isCorp)

    private fun addOperation(operation: ContentProviderOperation) {
        batch.add(operation)
        changed = true
    }

    /** Inserts values as a new data row of this raw contact. */
    fun insertValues() {
        val insert = ContentProviderOperation.newInsert(syncAdapterUri(ContactsContract.Data.CONTENT_URI, isCorp))
            .withValues(values)
        if (rawContactId != null) {
            insert.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
        } else {
            insert.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backReference)
        }
        addOperation(insert.build())
    }

    /** Writes values to the row at uri. */
    fun updateRow(uri: Uri) {
        addOperation(ContentProviderOperation.newUpdate(syncAdapterUri(uri, isCorp)).withValues(values).build())
    }

    fun deleteRow(uri: Uri) {
        addOperation(ContentProviderOperation.newDelete(syncAdapterUri(uri, isCorp)).build())
    }

    /** Puts theirs into values when it differs from ours. */
    fun putIfChanged(key: String, ours: String?, theirs: String?) {
        if (!TextUtils.equals(ours, theirs)) {
            values.put(key, theirs)
        }
    }

    fun addName(firstName: String?, lastName: String?) {
        if (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)) return
        values.clear()
        values.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
        values.put(StructuredName.GIVEN_NAME, firstName)
        values.put(StructuredName.FAMILY_NAME, lastName)
        insertValues()
    }

    fun addNickname(nickname: String?) {
        addText(Nickname.CONTENT_ITEM_TYPE, Nickname.NAME, nickname)
    }

    fun addNote(note: String?) {
        addText(Note.CONTENT_ITEM_TYPE, Note.NOTE, note)
    }

    fun addImAddress(imAddress: String?) {
        addText(IM_MIME_TYPE, ContactsContract.Data.DATA1, imAddress)
    }

    private fun addText(mimeType: String, column: String, text: String?) {
        if (TextUtils.isEmpty(text)) return
        values.clear()
        values.put(ContactsContract.Data.MIMETYPE, mimeType)
        values.put(column, text)
        insertValues()
    }

    fun addOrganization(title: String?, company: String?) {
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(company)) return
        values.clear()
        values.put(ContactsContract.Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE)
        values.put(Organization.TITLE, title)
        values.put(Organization.COMPANY, company)
        values.put(Organization.TYPE, Organization.TYPE_WORK)
        insertValues()
    }

    /** A null or empty number adds nothing. */
    fun addPhone(number: String?, type: Int, isPrimary: Boolean) {
        addTyped(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, Phone.TYPE, number, type, isPrimary)
    }

    fun addEmail(email: String?, type: Int, isPrimary: Boolean) {
        addTyped(Email.CONTENT_ITEM_TYPE, Email.ADDRESS, Email.TYPE, email, type, isPrimary)
    }

    private fun addTyped(mimeType: String, column: String, typeColumn: String, value: String?, type: Int,
                         isPrimary: Boolean) {
        if (TextUtils.isEmpty(value)) return
        values.clear()
        values.put(ContactsContract.Data.MIMETYPE, mimeType)
        values.put(column, value)
        values.put(typeColumn, type)
        values.put(ContactsContract.Data.IS_PRIMARY, if (isPrimary) 1 else 0)
        insertValues()
    }

    /** The address is kept whole in the street column. */
    fun addPostalAddress(address: String?, type: Int) {
        if (TextUtils.isEmpty(address)) return
        values.clear()
        values.put(ContactsContract.Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE)
        values.put(StructuredPostal.STREET, address)
        values.put(StructuredPostal.TYPE, type)
        insertValues()
    }

    /** Their empty number deletes the row; otherwise number and primary flag are updated if changed. */
    fun updatePhone(ours: String?, theirs: String?, isPrimary: Int, theirPrimary: Int, uri: Uri) {
        updateTyped(Phone.NUMBER, ours, theirs, isPrimary, theirPrimary, uri)
    }

    fun updateEmail(ours: String?, theirs: String?, isPrimary: Int, theirPrimary: Int, uri: Uri) {
        updateTyped(Email.ADDRESS, ours, theirs, isPrimary, theirPrimary, uri)
    }

    private fun updateTyped(column: String, ours: String?, theirs: String?, isPrimary: Int, theirPrimary: Int,
                            uri: Uri) {
        values.clear()
        if (TextUtils.isEmpty(theirs)) {
            deleteRow(uri)
            return
        }
        putIfChanged(column, ours, theirs)
        if (isPrimary != theirPrimary) {
            values.put(ContactsContract.Data.IS_PRIMARY, theirPrimary)
        }
        if (values.size() > 0) {
            updateRow(uri)
        }
    }

    /** Their empty address deletes the row; otherwise it replaces the stored fields if they differ. */
    fun updatePostalAddress(theirs: String?, street: String?, city: String?, state: String?, postcode: String?,
                            country: String?, uri: Uri) {
        values.clear()
        if (TextUtils.isEmpty(theirs)) {
            deleteRow(uri)
            return
        }
        putIfChanged(StructuredPostal.STREET, street, theirs)
        putIfChanged(StructuredPostal.CITY, city, null)
        putIfChanged(StructuredPostal.REGION, state, null)
        putIfChanged(StructuredPostal.POSTCODE, postcode, null)
        putIfChanged(StructuredPostal.COUNTRY, country, null)
        if (values.size() > 0) {
            updateRow(uri)
        }
    }

    /** The photo row changed: the contact's cached photo is stale. */
    fun onPhotoChanged() {
        LOG.info("Photo changed for contact ${contact.contactId}")
        changed = true
    }

    companion object {
        private val LOG = TaggedLogger(RawContactWriter::class.java)
        private const val IM_MIME_TYPE = "vnd.com.cysadex.accession.android/im"

        /** uri marked as written by the sync adapter, when isSyncAdapter. */
        @JvmStatic
        fun syncAdapterUri(uri: Uri, isSyncAdapter: Boolean): Uri =
            if (isSyncAdapter) {
                uri.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build()
            } else {
                uri
            }
    }
}
