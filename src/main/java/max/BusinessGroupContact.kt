/*
 * Models a contact whose identity comes from a raw id and two phone numbers, built either from
 * plain values or from rows of a contacts-provider cursor. The plain constructor normalizes the
 * raw id and phone to E.164 through a formatter taken from the global Koin context on first use.
 * The cursor constructor reads name and phone rows by MIME type instead. The uid then answers the
 * work email, work phone, contact type and source id, while normalizedPhone answers the secondary
 * email, other phone and description. Subclasses only supply the label that begins the source
 * name.
 */
package max

import org.koin.core.context.GlobalContext
import org.koin.core.component.KoinComponent
import org.koin.core.Koin

import android.database.Cursor
import android.provider.ContactsContract

abstract class BusinessGroupContact : SyncableContact, KoinComponent, LocalContact {


    var normalizedPhone: String? = null
    private val preferredPhone: String = SyncableContact.AddressType.Work.toString()

    var uid : String? = null
    private val lineType: String = "BGLine"

    /**
     * The formatter is resolved at most once, and only when a raw id or phone is actually given.
     */
    private val lazyFormatter = lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get<PhoneNumberFormatter>()
    }

    var rawId : String? = null

    constructor(fullName: String? = null, rawId: String? = null, phone: String? = null) : super() {
        val name = fullName?.trim()
        // Text before the first space, or the whole name when it has none: "Ann Lee" gives "Ann",
        // "Cher" gives "Cher"; the last name is the rest ("Lee", or empty).
        firstName = name?.substringBefore(" ")?.trim()
        lastName = name?.substringAfter(" ", "")?.trim()
        this.rawId = rawId
        // rawId keeps the value as passed, while uid holds its E.164 form; both stay null when no
        // raw id is given.
        uid = rawId?.let{ lazyFormatter.value.formatE164(it) }
        normalizedPhone = phone?.let{lazyFormatter.value.formatE164(it) }
    }

    @Suppress("LeakingThis")
    constructor(id: Long, cursor: Cursor?) : super() {
        contactId = id

        // Columns are read by position; what columns 4 to 6 hold depends on the MIME type in column 2
        while (cursor != null && cursor.moveToNext()) {

            when (cursor.getString(2)) {
                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE -> {
                    firstName = cursor.getString(5)
                    lastName = cursor.getString(6)
                }

                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE -> {
                    when (cursor.getInt(5)) {
                        // Work phones set uid and other phones set normalizedPhone; other phone
                        // types are ignored, and a later row of the same type overwrites an
                        // earlier one.
                        ContactsContract.CommonDataKinds.Phone.TYPE_WORK -> uid = cursor.getString(4)

                        ContactsContract.CommonDataKinds.Phone.TYPE_OTHER -> normalizedPhone = cursor.getString(4)
                    }
                }
            }
        }
    }

    /**
     * Adds the raw id in national format to the parent's keys, but only when a raw id is set.
     */
    override fun getLowercaseKeys(): HashSet<String> {
        return super<SyncableContact>.getLowercaseKeys().apply {
            lookupContactId()?.let{ add(it) }
        }
    }

    override fun getEmailWork(): String? = uid
    override fun getEmailSecondary(): String? = normalizedPhone
    // The numbers written as the raw contact's work and other phones, as the cursor reads them back.
    override fun getPhoneWork(): String? = uid
    override fun getOtherPhone(): String? = normalizedPhone
    override fun getContactType(): String? = uid
    override fun getAddressType(): String = preferredPhone

    override fun getSourceKey(): String = lineType
    override fun getSourceId(): String? = uid
    abstract fun getTypeLabel(): String
    /**
     * Display name and uid go through PrivacyHasher.hashWithSalt before they appear, while
     * contactId and the address type are written as they are.
     */
    override fun getSourceName(): String = getTypeLabel() + ": fullName - "+ PrivacyHasher.hashWithSalt(displayName) + ", uid - "+PrivacyHasher.hashWithSalt(uid)+", rawContactId - " + contactId + ", preferredPhone - " + preferredPhone

    /**
     * Returns null without touching the roster when rawId is null.
     */
    fun lookupContactId(): String? = rawId?.let {
        GlobalContext.get().get<ImAddressRoster>().formatNationalNumber(it)
    }

    override val directoryNumber: String? get() = rawId
    override val description: String? get() = normalizedPhone
    override fun displayName(): String? = displayName

    /**
     * Points Koin lookups, including the lazy formatter, at the global context.
     */
    override fun getKoin(): Koin = GlobalContext.get()
}
