package max

import android.database.Cursor
import android.provider.ContactsContract

class ImContact(fullName: String?, address: String?) : SyncableContact() {

    // The address of the contact
    @get:JvmName("imAddress") var address: String? = ""
    override fun getAddress(): String? = address

    // The photo of the contact, could be null
    var photo: ByteArray? = null

    // Reported through isReadOnly()
    var flagged: Boolean

    /**
     * @param fullName - name of the contact which could be null or could equal to the address
     * @param address - address of the contact
     */
    init {
        this.address = address
        photo = null
        firstName = ""
        lastName = ""
        flagged = false
        // The name is split only when given and different from the address; otherwise both name
        // parts stay empty.
        if (fullName != null && address != fullName) {
            val nameParts = fullName.split(" ").toTypedArray()
            // All parts but the last form firstName, with empty parts from repeated spaces
            // skipped: "Ann  Marie Lee" gives firstName "Ann Marie" and lastName "Lee".
            for (i in 0 until nameParts.size - 1) {
                val part = nameParts[i].trim { it <= ' ' }
                if (part.length > 0) {
                    if (firstName!!.length > 0) {
                        firstName += " $part"
                    } else {
                        firstName = part
                    }
                }
            }
            // The last part is neither trimmed nor checked, so a single word becomes lastName
            // alone and a trailing space leaves lastName empty.
            lastName = nameParts[nameParts.size-1]
        }
    }

    /**
     * Reads the name and photo of the contact from a contact data cursor.
     */
    constructor(cid: Long, address: String?, cursor: Cursor?) : this(null, address) {
        contactId = cid
        this.address = address
        lastName = ""
        firstName = ""
        if (cursor != null) {
            // Expects the mime type in column 2, name parts in 5 and 6 and the photo in 12; later
            // rows of the same kind overwrite earlier ones.
            while (cursor.moveToNext()) {
                val mimeType = cursor.getString(2)
                if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE == mimeType) {
                    firstName = cursor.getString(5)
                    lastName = cursor.getString(6)
                } else if (ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE == mimeType) {
                    photo = cursor.getBlob(12)
                }
            }
        }
    }

    override fun isReadOnly(): Boolean {
        return flagged
    }

    override fun getSourceKey(): String {
        return "IMContact"
    }

    // The chat address identifies the raw contact and is its IM data row.
    override fun getSourceId(): String? = address

    override fun getImAddress(): String? = address

    override fun getSourceName(): String {
        // The name appears only as a salted hash, never as plain text.
        return "IM contact: " + PrivacyHasher.hashWithSalt("$firstName $lastName") + '|' + address + '|' + contactId + '|' + null
    }

    override fun getPhoneWork(): String? {
        return address
    }

    override fun getTitle(): String? {
        return address
    }

    override fun getPhotoBytes(): ByteArray? {
        return photo
    }

    override fun getContactType(): String? {
        return address
    }
}
