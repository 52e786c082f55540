/*
 * Models one chat recipient whose jid string is read in one of three ways: as a numeric contact
 * id, as a phone number, or as a raw address. Factory methods set the two flags and pass phone
 * numbers through PhoneNumberFormatter.formatForEdit. Derived properties fetch the formatter,
 * lookups and repositories from Koin each time they are read. equals and hashCode use only the
 * jid, while isSameRecipient also compares the name and both flags. The parcel form holds the
 * name, the jid and both flags.
 */
package max

import org.koin.core.component.KoinComponent
import org.koin.core.component.get

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

class ImRecipient(contactName: String?, val jid: String,
                  val isNumericId: Boolean, val isPhoneNumber: Boolean,
                  val label: String?)
    : Parcelable, KoinComponent {

    /**
     * Empty names become null, so later checks on contactName only ever see null or a non-empty
     * string.
     */
    val contactName = if (contactName.isNullOrEmpty()) null else contactName

    val phoneNumber: String?
        get() = if (isPhoneNumber) jid else null

    val rawAddress : String?
        get() = if (isNumericId || isPhoneNumber) null else jid

    /**
     * Phone numbers are reformatted for display each time this is read; other kinds show the jid
     * unchanged.
     */
    val displayName: String
        get() = if (isPhoneNumber) get<PhoneNumberFormatter>().formatForDisplay(jid)!! else jid

    /**
     * Numeric ids never fall back to the jid, so a numeric id without a name gives null here.
     */
    val displayNameOrDefault: String?
        get() = if (contactName.isNullOrEmpty() && !isNumericId) displayName else contactName

    val contactId: Long
        get() = when {
            // Parses the jid back into the id that fromId stored; a jid that is not digits would
            // throw NumberFormatException.
            isNumericId -> jid.toLong()
            isPhoneNumber ->  try {
                get<ContactNumberLookup>().lookupContactId(jid)
            } catch (e: ContactNotFoundException) {
                LOG.info("Contact does not exist")
                0
            }
            else -> {
                val contacts = get<ContactRepository>().lookupContacts(jid)
                // A raw address resolves to a contact only when exactly one contact matches. No
                // match or several matches give 0, the same value a phone number gets when its
                // contact is not found.
                if (contacts.size == 1) {
                    contacts[0].contactId!!
                } else {
                    0
                }
            }
        }

    fun getLabel(context: Context): String {
        return if (isPhoneNumber) {
            val formatter: PhoneNumberFormatter = get()
            // With a label, the result is the label, then ": ", then the display number; for
            // example, label Mobile gives "Mobile: " followed by the formatted number.
            if (label != null) label + ": " + formatter.formatForDisplay(jid) else formatter.formatForDisplay(jid)!!
        } else {
            context.getString(R.string.integrated_chat_im_prefix, jid)
        }
    }

    /**
     * Stricter than equals: two recipients with the same jid but different names or kinds are
     * equal, yet not the same recipient here.
     */
    fun isSameRecipient(other: ImRecipient) : Boolean {
        return if (this === other) true else
            jid == other.jid && contactName == other.contactName &&
                    isPhoneNumber == other.isPhoneNumber && isNumericId == other.isNumericId
    }

    /**
     * Hashes only the jid, matching equals, so sets and maps treat recipients with the same jid as
     * one entry.
     */
    override fun hashCode(): Int = jid.hashCode()

    /**
     * Address to use for this recipient on the given IM system: none for numeric ids,
     * the converted number for phone numbers, the jid otherwise.
     */
    fun getImAddress(imSystem: ConversationRepository): String? {
        return if (isNumericId) null else if (isPhoneNumber) imSystem.buildRemoteDomainAddress(jid) else jid
    }

    override fun equals(other: Any?) : Boolean {
        return try {
            // A null argument or one that is not an ImRecipient ends in one of the caught
            // exceptions, so it compares unequal.
            jid == (other as ImRecipient).jid
        } catch (e: ClassCastException) {
            false
        } catch (e: NullPointerException) {
            false
        }
    }

    override fun toString(): String {
        val sb = StringBuilder("IMRecipient(")
        if (contactName.isNullOrEmpty()) {
            sb.append(jid)
        } else {
            sb.append(contactName).append(" (")
            sb.append(jid)
            sb.append(")")
        }
        return sb.append(" SMS:").append(isPhoneNumber)
                .append(")")
                .toString()
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.contactName)
        dest.writeString(this.jid)
        // Booleans are written as single bytes, 1 for true and 0 for false. createFromParcel reads
        // them back in this same order.
        dest.writeByte(if (this.isPhoneNumber) 1.toByte() else 0.toByte())
        dest.writeByte(if (this.isNumericId) 1.toByte() else 0.toByte())
    }

    fun toFullNumber(): ImRecipient {
        LOG.info("Promote 7 digit number to 10 digit number and retry search")
        val psn7Display = get<PpsDataStore>().getUsername()!!
        // Takes the first three characters of the stored username as a prefix. For example, a
        // username starting 123 and jid 4567890 give 1234567890. A username shorter than three
        // characters throws.
        val firstThree = psn7Display.substring(0, 3)
        val tenDigitNumber = "${firstThree}${jid}"
        return ImRecipient(contactName, tenDigitNumber, false, this.isPhoneNumber, null)
    }

    fun isSevenDigitUsNumber(): Boolean {
        val regionCode = AccountTypes.getString("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.RegionCode", "US")
        // The region setting defaults to US when absent, so a seven-character phone jid counts as
        // a seven-digit US number unless another region is stored.
        return this.isPhoneNumber && "US" == regionCode && jid.length == 7
    }

    fun canReceiveSms() : Boolean {
        return if(this.isPhoneNumber) {
            ConversationUris.isImAddress(this.phoneNumber)
        } else if (this.isNumericId) {
            true
        } else {
            ConversationUris.isSmsAddress(this.rawAddress!!)
        }
    }

    companion object Factory : KoinComponent {
        private val LOG = TaggedLogger(ImRecipient::class.java)
        @JvmField val CREATOR: Parcelable.Creator<ImRecipient> = object : Parcelable.Creator<ImRecipient> {
            override fun createFromParcel(source: Parcel): ImRecipient {
                val contactName = source.readString()
                val jid = source.readString()
                // Written in the order phone number flag, then numeric id flag
                val isPhoneNumber = source.readByte() == 1.toByte()
                val isNumericId = source.readByte() == 1.toByte()
                return ImRecipient(contactName, jid!!, isNumericId, isPhoneNumber, null)
            }
            override fun newArray(size: Int): Array<ImRecipient?> = arrayOfNulls(size)
        }

        @JvmStatic
        fun fromJid(contactName: String?, jid: String): ImRecipient {
            return ImRecipient(contactName, jid, false, false, null)
        }

        fun fromId(contactName: String?, id: Long): ImRecipient {
            return ImRecipient(contactName, id.toString(), true, false, null)
        }

        fun fromPhoneNumber(contactName: String?, phoneNumber: String?): ImRecipient {
            val formattedNumber = get<PhoneNumberFormatter>().formatForEdit(phoneNumber)!!
            return ImRecipient(contactName, formattedNumber, false, true, null)
        }

        fun fromPhoneNumberWithLabel(contactName: String?, number: String, label: String?): ImRecipient {
            val formattedNumber = get<PhoneNumberFormatter>().formatForEdit(number)!!
            return ImRecipient(contactName, formattedNumber, false, true, label)
        }
    }
}
