package max

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.util.SparseIntArray
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.global.App
import com.cysadex.im.IMProvider
import org.jivesoftware.smack.Connection
import org.jivesoftware.smack.packet.Presence
import org.koin.core.component.KoinComponent

/**
 * Repository that manages conversation-specific data and operations.
 * 
 * This class encapsulates:
 * - JID resolution and formatting
 * - Recipient handling and lookup
 * - IM/SMS configuration alignment
 * - Domain address formatting
 */
class ConversationRepository : KoinComponent {
    val context: Context = App.get()
    /**
     * Dependencies are fetched lazily, but settings is read in init, so that one is resolved
     * during construction.
     */
    private val contactsLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { 
        getKoin().get<ContactRepository>() 
    }
    private val contacts: ContactRepository get() = contactsLazy.value
    /** The phone contacts, for callers that read a contact's numbers and IM addresses. */
    val contactDisplayUtils: ContactRepository get() = contacts
    private val phoneNumbersLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get<PhoneNumberFormatter>()
    }
    private val phoneNumbers: PhoneNumberFormatter
        get() = phoneNumbersLazy.value
    private val settingsLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get<AccountSettings>()
    }
    private val settings: AccountSettings
        get() = settingsLazy.value
    private val numberPlaceholderIndex: Int
    private val domainSuffix: String
    var imDomain: String? = null

    companion object {
        @JvmField
        val LOG = TaggedLogger(ConversationRepository::class.java)
    }
    
    init {
        val PLACEHOLDER_FORMAT = context.getString(R.string.BRAND_SMS_IM_REMOTE_TEMPLATE)
        // This is the offset at which the number starts in an address built from the template.
        // extractNumber relies on it.
        numberPlaceholderIndex = PLACEHOLDER_FORMAT.indexOf("%1\$s")
        // The suffix is the template's literal text with both placeholders removed.
        // hasDomainSuffix only tests whether a JID contains it.
        domainSuffix = context.getString(R.string.BRAND_SMS_IM_REMOTE_TEMPLATE)
            .replace("%1\$s", "").replace("%2\$s", "")
        LOG.info("Constructor")
        // String remapping is installed only in IM-with-SMS mode. Otherwise StringResources.idMap
        // is left as it was.
        if (settings.isIntegratedMessagingEnabled()) {
            val array = SparseIntArray()
            array.put(R.string.chat_submit_button, R.string.chat_submit_button_IM_WITH_SMS)
            array.put(R.string.menu_sign_out_of_chat, R.string.menu_sign_out_of_chat_IM_WITH_SMS)
            array.put(R.string.tutorial_im_title, R.string.tutorial_im_title_IM_WITH_SMS)
            array.put(R.string.tutorial_im_intro, R.string.tutorial_im_intro_IM_WITH_SMS)
            array.put(R.string.you_have_no_im_contacts, R.string.you_have_no_im_contacts_IM_WITH_SMS)
            StringResources.idMap = array
        }
    }
    /**
     * Formats a phone number for display using the device's region code.
     * 
     * @param aRawNumber The raw phone number to format
     * @return The formatted phone number, or the original if it is shorter than 7 characters
     */
    fun formatNumber(aRawNumber: String): String {
        var ret = aRawNumber
        // Inputs shorter than 7 characters, such as "123456", are returned unformatted.
        if (ret.length >= 7) {
            phoneNumbers.refreshRegionCode()
            ret = phoneNumbers.formatForDisplay(ret) ?: ret
        }
        return ret
    }
    
    /**
     * Resolves a single JID with potential domain suffix handling.
     * 
     * @param aJid The JID to resolve
     * @return The resolved JID
     */
    fun resolveJid(aJid: String?): String? {
        return aJid?.let { resolveFirstJid(arrayOf(it)) }
    }
    
    /**
     * Resolves the JID of an array that holds exactly one JID.
     * 
     * @param aJids The array of JIDs to resolve
     * @return The resolved JID, or null unless the array holds exactly one
     */
    fun resolveFirstJid(aJids: Array<String>): String? {
        if (aJids.size != 1) {
            // Can't resolve unless there's exactly one JID
            return null
        }
        // Only in IM-with-SMS mode, and only for addresses containing the suffix, is the JID
        // turned into a formatted number. All other JIDs come back unchanged.
        if (settings.isIntegratedMessagingEnabled() && hasDomainSuffix(aJids[0])) {
            return formatNumber(extractNumber(aJids[0]))
        }
        return aJids[0]
    }
    
    /**
     * Expands a list of contacts into a list of recipient addresses.
     * 
     * @param aRecipientsAsList List of contacts to expand
     * @return List of expanded recipient addresses
     */
    fun expandRecipients(aRecipientsAsList: List<Contact>): List<String> {
        val isSmsEnabled = settings.isIntegratedMessagingEnabled()
        val expandedRecipients = ArrayList<String>()
        for (recipient in aRecipientsAsList) {
            // A non-null unreadCount is used as a contact id. Zero yields no numbers; any other
            // value adds every number of that contact. A recipient with a null unreadCount is kept
            // only when SMS is enabled and its displayName is an SMS address. All others are
            // dropped.
            if (recipient.unreadCount != null) {
                // This recipient has an associated contact, so fetch all numbers for the contact
                val contactNumbers: Map<String, String>
                val contactId = recipient.unreadCount
                if (contactId == null || contactId.toLong() == 0L) {
                    contactNumbers = HashMap<String, String>(0)
                } else {
                    val supportedContactsUri = ContentUris.withAppendedId(
                        ContactsContract.Contacts.CONTENT_URI, contactId!!.toLong()
                    )
                    contactNumbers = contacts.getNumbers(supportedContactsUri)
                }
                expandedRecipients.addAll(contactNumbers.values)
            } else if (isSmsEnabled && ConversationUris.isSmsAddress(recipient.displayName)) {
                expandedRecipients.add(recipient.displayName!!)
            }
        }
        return expandedRecipients
    }
    fun isImEnabled(): Boolean {
        return settings.isImEnabled()
    }
    
    /**
     * Loads contacts for a conversation.
     * 
     * @param aConversationId The conversation ID
     * @return List of contacts for the conversation
     */
    fun loadConversationContacts(aConversationId: String): List<Contact> {
        val recipients: List<Contact>
        // An ID without "@" is treated as a bare phone number and gets a single built recipient
        // instead of a roster query.
        if (settings.isIntegratedMessagingEnabled() && isPhoneNumberConversation(aConversationId)) {
            recipients = listOf(createRecipient(aConversationId))
        } else {
            val imContacts = getKoin().get<ContactsRepository>()
            val imRecipients: MutableList<Contact> = ArrayList<Contact>()
            val cursor = imContacts.context.contentResolver.query(
                Uri.withAppendedPath(IMProvider.ROSTER_URI, JidUtils.encodedJid(aConversationId)),
                Contact.ContactColumns.projection, null, null, null
            )
            // A null cursor leaves the list empty.
            while (cursor?.moveToNext() == true) {
                imRecipients.add(Contact.fromGroupCursor(imContacts.context, cursor))
            }
            cursor?.close()
            recipients = imRecipients
        }
        return recipients
    }
    
    /** The presence of a number that has no chat presence: offline. */
    private fun offlinePresence(): PresenceState =
        PresenceState.fromValues(context, Presence.Type.unavailable.ordinal, -1, null, 0)

    /**
     * Creates a contact from a phone number.
     * 
     * @param aPhoneNumber The phone number
     * @return The created contact
     */
    private fun createRecipient(aPhoneNumber: String): Contact {
        val ret: Contact
        // Make sure we have an up-to-date country code
        phoneNumbers.refreshRegionCode()
        val numberNormalizer = getKoin().get<ContactNumberLookup>()
        val matchingNumbers =
            numberNormalizer.lookup(aPhoneNumber)
        // One match gives a named contact. Several matches give the formatted number flagged as
        // ambiguous. No match gives the formatted number, except that an empty input is kept as
        // is.
        if (matchingNumbers.size == 1) {
            val contactId = matchingNumbers[0].contactId
            val contactNameFormatter = getKoin().get<ContactNameFormatter>()
            val name = contactNameFormatter.presenceFor(contactId!!)
            ret = Contact(
                matchingNumbers[0].displayName, aPhoneNumber, contactId,
                name ?: offlinePresence(), name != null, false
            )
        } else if (matchingNumbers.size > 1) {
            // The number matched more than one contact
            val formattedNumber = phoneNumbers.formatForDisplay(aPhoneNumber)
            ret = Contact(formattedNumber, aPhoneNumber, null, offlinePresence(), false, true)
        } else {
            val formattedNumber = if (aPhoneNumber.isNotEmpty()) {
                phoneNumbers.formatForDisplay(aPhoneNumber)
            } else {
                aPhoneNumber
            }
            ret = Contact(formattedNumber, aPhoneNumber, null, offlinePresence(), false, false)
        }
        return ret
    }
    
    /**
     * Checks if a conversation ID represents a phone number.
     * 
     * @param conversationId The conversation ID to check
     * @return True if the conversation is a phone number conversation
     */
    fun isPhoneNumberConversation(conversationId: String): Boolean {
        return !conversationId.contains("@")
    }
    
    /**
     * Checks if a JID has the domain suffix.
     * 
     * @param jid The JID to check
     * @return True if the JID has the domain suffix
     */
    fun hasDomainSuffix(jid: String): Boolean {
        return jid.contains(domainSuffix)
    }
    
    /**
     * Looks up contact information for a JID.
     * 
     * @param aJid The JID to look up
     * @return ResolvedContact object with the contact details
     */
    fun lookupContact(aJid: String): ResolvedContact {
        var result: ResolvedContact? = null
        // Addresses containing the suffix are matched by number. All others are looked up in the
        // roster by encoded JID.
        if (hasDomainSuffix(aJid)) {
            // Make sure we have an up-to-date country code
            phoneNumbers.refreshRegionCode()
            val number = extractNumber(aJid)
            val numberNormalizer = getKoin().get<ContactNumberLookup>()
            val matchingNumbers =
                numberNormalizer.lookup(number)
            if (matchingNumbers.size == 1) {
                result = ResolvedContact(
                    matchingNumbers[0].displayName, matchingNumbers[0].contactId ?: 0L, matchingNumbers[0].lookupKey
                )
            } else if (matchingNumbers.size > 1) {
                // The number matched more than one contact
                val formattedNumber = phoneNumbers.formatForDisplay(number)
                result = ResolvedContact(formattedNumber, 0L, null, true)
            } else {
                val formattedNumber = if (number.isNotEmpty()) {
                    phoneNumbers.formatForDisplay(number)
                } else {
                    number
                }
                result = ResolvedContact(formattedNumber, 0L)
            }
        } else {
            val imContacts = getKoin().get<ContactsRepository>()
            val cropedCursor = imContacts.context.contentResolver
                .query(
                    Uri.withAppendedPath(IMProvider.ROSTER_URI, JidUtils.encodedJid(aJid)),
                    ResolvedContact.Columns.projection, null, null, null
                )
                ?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        // The indexes follow the order of ResolvedContact.Columns.projection: 1 is
                        // the photo id and 2 is the name.
                        val name = cursor.getString(2)
                        val photoId = cursor.getString(1)
                        return@use name to photoId
                    }
                    return@use null
                }
            // This is null when the query returns no cursor or no row, which leads to the nickname
            // fallback below.
            if (cropedCursor != null) {
                result = ResolvedContact.Companion.fromRow(cropedCursor.first, cropedCursor.second)
            }
        }
        // No contact info found so use JID without any domain information
        if (result == null) {
            // The fallback uses a stored nickname of type 2 for the bare JID if one exists, and
            // otherwise the bare JID itself.
            val strippedAddress = JidUtils.bareJid(aJid)
            var displayName: String? = null
            val nicksCursor = context.contentResolver.query(
                ConversationUris.forJid(strippedAddress),
                arrayOf("nick"),
                "type = ? AND remote_jid = ?",
                arrayOf(2.toString(), strippedAddress),
                null
            )
            nicksCursor?.use { cursor ->
                if (cursor.moveToFirst()) {
                    displayName = cursor.getString(cursor.getColumnIndex("nick"))
                }
            }
            result = ResolvedContact(displayName ?: strippedAddress, 0L)
        }
        return result!!
    }
    
    /**
     * Extracts the phone number from a domain-formatted JID.
     * 
     * @param aJid The domain-formatted JID
     * @return The extracted phone number
     */
    private fun extractNumber(aJid: String): String {
        // The JID must contain '@' after numberPlaceholderIndex, otherwise substring throws.
        // Callers check hasDomainSuffix first.
        return aJid.substring(numberPlaceholderIndex, aJid.indexOf('@'))
    }
    
    /** The phone number inside an SMS-over-IM address; null for any other JID. */
    fun getNumberForJid(aJid: String): String? =
        if (hasDomainSuffix(aJid)) extractNumber(aJid) else null

    /**
     * Gets participant JIDs for a conversation.
     * 
     * @param aConversationId The conversation ID
     * @return Array of participant JIDs
     */
    fun getParticipantJids(aConversationId: String): Array<String> {
        // Group chats are checked first. A phone-number ID is wrapped into the remote domain
        // address, and any other ID is used as the only participant.
        return if (GroupChatManager.isChatroomJid(aConversationId)) {
            GroupChatManager.getParticipantJids(context, aConversationId).toTypedArray()
        } else if (isPhoneNumberConversation(aConversationId)) {
            arrayOf(buildRemoteDomainAddress(aConversationId))
        } else {
            arrayOf(aConversationId)
        }
    }
    
    /**
     * Logs in to a connection.
     * 
     * @param aConnection The connection to log in to
     * @param aResource The resource
     * @param aConnectionProperties The connection properties
     */
    fun login(aConnection: Connection, aResource: String, aConnectionProperties: Bundle) {
        val jid = aConnectionProperties.getString("user_name")!!
        // "user_name" must be present and contain '@', otherwise this throws. The username is the
        // part before the last '@'.
        val username = jid.substring(0, jid.lastIndexOf('@'))
        val password = aConnectionProperties.getString("password")
        LOG.info("login username: $jid")
        aConnection.login(username, password, "AccMobAnd-$aResource")
        LOG.info("Successfully logged in")
    }
    
    /**
     * Converts a conversation ID to recipient addresses.
     * 
     * @param aConversationId The conversation ID
     * @return Array of recipient addresses
     */
    fun toAddresses(aConversationId: String): Array<ImRecipient> {
        val jids = getParticipantJids(aConversationId)
        val addresses = ArrayList<ImRecipient>()
        // Make sure we have an up-to-date country code
        phoneNumbers.refreshRegionCode()
        for (jid in jids) {
            // SMS addresses become phone-number recipients. Everything else is addressed as a JID.
            if (ConversationUris.isSmsAddress(jid)) {
                addresses.add(ImRecipient.fromPhoneNumber(null, jid))
            } else {
                addresses.add(ImRecipient.fromJid(null, jid))
            }
        }
        return addresses.toTypedArray()
    }
    
    /**
     * Builds a remote domain address for a phone number.
     * 
     * @param aRawNumber The raw phone number
     * @return The formatted domain address
     */
    fun buildRemoteDomainAddress(aRawNumber: String): String {
        // A null imDomain fills the domain slot with an empty string. The number is formatted
        // first, so short inputs stay raw.
        return context.getString(
            R.string.BRAND_SMS_IM_REMOTE_TEMPLATE,
            formatNumber(aRawNumber),
            imDomain ?: ""
        )
    }
}
