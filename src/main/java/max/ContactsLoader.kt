package max

import org.koin.core.context.GlobalContext
import org.koin.core.component.KoinComponent

import android.content.ContentResolver
import android.content.Context
import android.provider.ContactsContract
import com.cysadex.contacts.ContactsProvider
import java.util.Locale

class ContactsLoader(
  private val context: Context,
  private val rosterRepository: ContactsRepository,
  private val phoneNumbers: PhoneNumberFormatter,
  private val sipStore: PpsDataStore,
  private val largeBGContactManager: LargeBgContactManager,
  private val contactsAccountsHelper: ContactsAccountsHelper,
  private val rawContactUtils: RawContactResolver,
  private val imHelper: ImHelper) : KoinComponent {

  private val contentResolver: ContentResolver = context.contentResolver

  fun loadContacts(
    parameters: ContactQueryParameters,
    searchString: String): List<ContactsListData> {

    var accountAndContactFilter = ""
    var accountFilter = ""
    var contactFilter = ""
    if (contactsAccountsHelper.hasForbiddenAccounts()) {
      LOG.info("Some accounts are forbidden - filter to improve perf")
      // The same id list is applied to two tables: RawContacts rows are keyed by contact_id,
      // Contacts rows by _id.
      val idFilter = " IN (${contactsAccountsHelper.forbiddenAccountIds()})"
      contactFilter = " AND contact_id" + idFilter
      accountAndContactFilter = " AND _id" + idFilter
      if (parameters.includeWithPhoneNumber) {
        // An OR branch used only by the roster-only query, so contacts with phone numbers are
        // listed alongside roster members.
        accountFilter = " OR ((has_phone_number=1) AND (_id" + idFilter + "))"
      }
    } else {
      if (parameters.includeWithPhoneNumber) {
        accountFilter = " OR (has_phone_number=1)"
      }
    }

    val jidByContactId = HashMap<Long, String>()

    // We need to know which contacts we can match up with roster members so we can
    // supply the presence info. So open the roster first.
    val bareJid = sipStore.getUsername()
    if (bareJid != null) {
      val rosterCursor = contentResolver.query(
        ContactsContract.RawContacts.CONTENT_URI,
        RawContactProjection.PROJECTION,
        "sync1 = ? AND account_type = ? AND account_name = ? " + contactFilter,
        arrayOf("IMContact", AccountTypes.ACCOUNT_TYPE, bareJid),
        null)
      rosterCursor?.use {
        while (rosterCursor.moveToNext()) {
          // Columns follow RawContactProjection: contact_id maps to sourceid, the JID. A later raw
          // contact with the same contact_id overwrites the earlier one.
          jidByContactId.put(rosterCursor.getLong(0), rosterCursor.getString(1))
        }
      }
    }
    val result = if (!parameters.fromRosterOnly) {
      onNonRosterQuery(parameters, searchString, accountAndContactFilter, jidByContactId)
    } else {
      onRosterQuery(parameters, searchString, accountFilter, jidByContactId)
    }

    return result.contacts ?: emptyList()
  }

  private fun onNonRosterQuery(
    parameters: ContactQueryParameters,
    searchString: String,
    accountAndContactFilter: String,
    jidByContactId: HashMap<Long, String>): ContactsResult {
    // Not roster only, so do all the work for normal contacts lists.
    val presenceByJid = if (parameters.includePresence) rosterRepository.statuses else null
    var needBGContacts = false

    // Check if there's an Android account tied to BG lines.
    val androidAccounts = contactsAccountsHelper.accountManager.accounts
    for (androidAccount in androidAccounts) {
      if (androidAccount.type == AccountTypes.ACCOUNT_TYPE && !contactsAccountsHelper.isAccountAllowed(
          androidAccount)) {
        needBGContacts = true
        break
      }
    }
    val result = queryContacts(
      parameters.includeWithPhoneNumber,
      accountAndContactFilter,
      parameters.includePresence,
      parameters.includeLargeBg && needBGContacts,
      parameters.countRawContacts,
      parameters.includeBgLines,
      jidByContactId,
      presenceByJid,
      searchString)

    // At this point we have an array with the contact ids, in the order
    // that they occur on the phone. We now need to extract the
    // corresponding roster ids and look up the presence info.

    var contactJids: HashMap<String, ContactsListData>?
    val contactsById = result.byId
    if (contactsById != null && !contactsById.isEmpty()) {
      contactJids = HashMap()
      // If two contacts share a JID, the later one wins the map entry and only it gets presence.
      for ((key, value) in jidByContactId) {
        val phoneContact = contactsById[key]
        if (phoneContact != null) {
          contactJids.put(value, phoneContact)
        }
      }
    } else {
      contactJids = null
    }

    // Release the hashmap for this as there's no need for it anymore.
    result.byId = null

    // Find any presence info we can and update it in the contacts array.
    if (contactJids != null && !contactJids.isEmpty()) {
      // presenceByJid is null when presence was not requested, but statuses are still read here,
      // so matched contacts get presence either way.
      val statuses = presenceByJid ?: (rosterRepository.statuses)
      for ((key, value) in statuses) {
        val contact = contactJids[key]
        if (contact != null) {
          contact.presenceState = value
        }
      }
    }
    return result
  }

  private fun onRosterQuery(
    parameters: ContactQueryParameters,
    searchString: String,
    accountFilter: String,
    jidByContactId: HashMap<Long, String>): ContactsResult {
    // When using roster only, we do all the queries now so that we have
    // the presence info. Start by reading the roster's presence
    // information.
    val builder = StringBuilder()
    val presenceByJid = rosterRepository.statuses

    // Now build up a list of contact ids of the contacts that we want to
    // include in the query, so we can filter out the ones that we don't
    // want.
    if (!jidByContactId.isEmpty()) {
      for ((key, value) in jidByContactId) {
        val presenceState = presenceByJid[value]
        // onlineOnly drops roster members with no status entry as well as offline ones.
        if (parameters.onlineOnly && (presenceState == null || !presenceState.isOnline)) {
          continue
        }

        if (builder.length > 0) {
          builder.append(',')
        }
        builder.append(key)
      }
    }

    // withoutPhoneNumbers drops the OR branch, so only roster ids can match.
    val accountAndContactFilter =
      if (parameters.withoutPhoneNumbers) {
        ""
      }
      else {
        accountFilter
      }
    // With roster ids 5 and 9 and the phone branch, this gives " AND ((_id IN (5,9)) OR
    // (has_phone_number=1))". With no ids it gives "_id IN ()", which SQLite treats as matching
    // nothing.
    val result = queryContacts(
      false,
      " AND ((_id IN (" + builder + "))"
        + accountAndContactFilter
        + ")",
      parameters.includePresence,
      false,
      parameters.countRawContacts,
      parameters.includeBgLines,
      jidByContactId,
      presenceByJid,
      searchString)

    // All done - we now have a fully filtered set of contacts coupled
    // with their presence information so we can return them.
    val contactsById = result.byId
    if (contactsById != null && !contactsById.isEmpty()) {
      for ((key, value) in jidByContactId) {
        val presenceState = presenceByJid[value]
        val phoneContact = contactsById[key]
        if (phoneContact != null) {
          // presenceState may be null here, which clears any earlier value.
          phoneContact.presenceState = presenceState
        }
      }
    }
    return result
  }

  /**
   * contacts is in display-name-then-id order; byId indexes the same objects by id.
   */
  class ContactsResult {
    var contacts: ArrayList<ContactsListData>? = null
    var byId: MutableMap<Long, ContactsListData>? = null
  }

  private fun queryContacts(
    hasPhoneNumber: Boolean, contactFilter: String, includePresence: Boolean, includeLargeBg: Boolean,
    countRawContacts: Boolean, includeBgLines: Boolean, jidByContactId: Map<Long, String>,
    presenceByJid: Map<String, PresenceState>?, searchString: String): ContactsResult {
    var queryContactFilter = contactFilter
    if (includeBgLines) {
      // We're only interested in contacts that include BG Lines, so extract those into an array,
      // and query for any member with an ID that is present in that array.

      var bgLineBuilder = ArrayList<Long>()
      val cursorResolver = rawContactUtils.contentResolver

      val bgLineCursor = cursorResolver.query(ContactsContract.RawContacts.CONTENT_URI,
        arrayOf("contact_id", "sync2"),
        "sync1 = ?",
        arrayOf("BGLine"),
        null)
      if (bgLineCursor != null) {
        bgLineCursor.use {
          while (bgLineCursor.moveToNext()) {
            // Only rows without sync2 are kept.
            if (bgLineCursor.getString(1) == null)
              bgLineBuilder.add(bgLineCursor.getLong(0))
          }
        }
      }
      // An empty list gives "_id IN ()", so no contacts match.
      queryContactFilter += " AND _id IN (" + bgLineBuilder.joinToString { it.toString() } + ")"
    }
    val result = ContactsResult()
    // Start with a query for the generic contact information.
    val displayNameSelection =
      if (hasPhoneNumber) "display_name<>'' AND has_phone_number=1" else "display_name<>''"
    LOG.info("Selection: $displayNameSelection $queryContactFilter")
    result.byId = null

    // This sort order must match the phone query below; the number matching relies on both cursors
    // being in the same order.
    val displayNameCursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI,
      ContactsProjection.PROJECTION,
      displayNameSelection + queryContactFilter,
      null,
      "display_name COLLATE LOCALIZED ASC , _id ASC")

    // A null cursor still leaves non-null, empty collections for the !! accesses below.
    if (displayNameCursor == null) {
      result.contacts = ArrayList()
      result.byId = HashMap()
    } else {
      // Now that we have the cursor, we can use its size for the arrays.
      displayNameCursor.use {
        val cursorResolver = contentResolver
        result.byId = HashMap(displayNameCursor.count)
        result.contacts = ArrayList(displayNameCursor.count)
        while (displayNameCursor.moveToNext()) {
          val id = displayNameCursor.getLong(0)
          val lookup = displayNameCursor.getString(1)
          val displayName = displayNameCursor.getString(2)
          // One extra query per contact. The flag is true when more than one raw contact is
          // aggregated into it.
          val hasMultipleLines = if (countRawContacts) cursorResolver.query(ContactsContract.RawContacts.CONTENT_URI,
              arrayOf("_id"), "contact_id = ?", arrayOf(id.toString()), null).use {
                it != null && it.count > 1
            }
             else false
          val jidMaybe = jidByContactId[id]
          val contact = ContactsListData(id, lookup, displayName, jidMaybe, hasMultipleLines)
          result.contacts!!.add(contact)
          result.byId!!.put(id, contact)
        }
      }
    }
    // The contacts are displayed sorted by name, not by id, so here we
    // assume our ordered array list is sorted correctly, and we therefore
    // only need to do a linear search through the phone numbers list as we
    // know they will be in the same order.

    // Read all the phone numbers, in the same order as the contacts.
    if (result.contacts!!.isNotEmpty()) {
      val phones = ArrayList<PhoneDataRow>()
      // No selection: this reads every phone row on the device, and the walk below picks out the
      // ones that belong to listed contacts.
      contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
        PhoneProjection.PROJECTION, null, null,
        "display_name COLLATE LOCALIZED ASC , contact_id ASC").use {
        if (it != null) {
          val preallocSize = it.count
          while (it.moveToNext()) {
            val contact_id = it.getLong(0)
            val number = it.getString(1)
            val display_name = it.getString(2)
            phones.add(PhoneDataRow(contact_id, display_name, number))
          }
        }
      }
      val allPhonePairsCount = phones.size

      var phonesIdx = 0
      val phoneNumberFormatter = phoneNumbers
      result.contacts?.forEach {

        val contact = it
        val displayName = contact.displayName
        val contactId = contact.id
        // Two-pointer walk: both lists are sorted by name then id. A phone row sorting before the
        // contact is skipped; one sorting after it ends the walk for this contact, leaving
        // phonesIdx for the next contact.
        while (phonesIdx < allPhonePairsCount) {

          val entryRazor = phones[phonesIdx]

          val id = entryRazor.contactId
          val each = entryRazor.displayName
          // compareNames has to order names the same way as COLLATE LOCALIZED, or phone rows get
          // skipped and contacts lose their numbers.
          val order = ContactUtils.compareNames(displayName, each)

          if (order < 0) break

          // The order < 0 case has already broken out, so this is order == 0.
          if (order <= 0) {
            if (contactId < id)
              break

            // contactId >= id is already known here, so this means the ids are equal.
            if (contactId <= id) {
              // Aha - we've got a match. Accumulate all the numbers with the same id.
              val phoneNumbers: ArrayList<String> = arrayListOf()


              while (phonesIdx < phones.size) {
                if (contactId != phones[phonesIdx].contactId)
                  break

                val number = phones[phonesIdx].number
                if (number != null)
                  phoneNumbers.add(number)

                ++phonesIdx
              }
              contact.phoneNumbers = phoneNumbers


              contact.formattedPhoneNumbers = ArrayList(phoneNumbers.size)

              contact.phoneNumbers.forEach {

                val loginInfo = it
                val formattedNumber =
                  phoneNumberFormatter.formatForDisplay(loginInfo)!!

                val plainNumber = PhoneNumberFormatter.removeNonDigits(formattedNumber)

                // Numbers with no digits are dropped, so formattedPhoneNumbers can be shorter than
                // phoneNumbers and their indexes need not line up. For example, "+1 (555)
                // 010-0000" becomes "15550100000".
                if (plainNumber.isNotEmpty())
                  contact.formattedPhoneNumbers.add(plainNumber)
              }

              // phonesIdx now points at the first row of the next id, so the outer ++phonesIdx is
              // skipped.
              break
            }
          }
          ++phonesIdx
        }
      }
    }
    if (includePresence) {
      imHelper.enrichWithImData(result.contacts, result.byId, presenceByJid)
    }

    // If the filter indicates that we want to include large BG contacts, we fetch them here
    // using the searchString, then we add them to contacts
    if (includeLargeBg) {
      getLargeBg(searchString, result.contacts)
    }

    LOG.info("Returning " + result.contacts!!.size + " contacts")
    return result
  }

  private fun getLargeBg(searchString: String, contacts: ArrayList<ContactsListData>?) {
    val bgContactsList = getLargeBGContacts(context, searchString)
    // Merge in to contacts. This is a merge sort.
    merge(contacts, bgContactsList)
  }

  private fun getLargeBGContacts(context: Context, searchString: String): ArrayList<ContactsListData> {
    LargeBgContactManager.LOG.info("Getting large BG contacts data matching search string $searchString")
    val resolver = context.contentResolver
    val selectionArgs = ArrayList<String>()
    // Each single whitespace character splits, so an empty search or doubled spaces yield an empty
    // word. "%%" then matches every non-null value.
    val words = Regex("\\s").split(searchString, 0).toTypedArray()
    // Every word has to match either the name or the directory number.
    var selection: String? = ""
    for (word in words) {
      if (!selection.isNullOrEmpty()) {
        selection += " AND "
      }
      selection += "((name LIKE ? ) OR (directory_number LIKE ? ))"
      // The word is not escaped, so % and _ in it act as LIKE wildcards. Each word binds two args;
      // "ann 12" gives four.
      selectionArgs.add("%$word%")
      selectionArgs.add("%$word%")
    }
    val cursor = resolver.query(ContactsProvider.contentUri,
      arrayOf("name", "directory_number"),
      selection,
      selectionArgs.toTypedArray(),
      "name ASC")
    val bgContacts = ArrayList<ContactsListData>()
    cursor?.use {
      val nameColumn = cursor.getColumnIndex("name")
      val numberColumn = cursor.getColumnIndex("directory_number")
      while (cursor.moveToNext()) {
        val name = cursor.getString(nameColumn)
        // Large BG entries have no device id or lookup key, so they are never found in byId.
        val contact = ContactsListData(ContactsListData.ContactKind.LARGE_BG_CONTACT, -1L, null, name, null, false)
        contact.phoneNumbers = listOf(cursor.getString(numberColumn))
        bgContacts.add(contact)
      }
    }
    LargeBgContactManager.LOG.info("Returning " + bgContacts.size + " large BG contacts")
    return bgContacts
  }

  /**
   * Insertion merge into an already sorted list. For example, contacts [Amy, Cal] and bg [Bob]:
   * Amy vs Bob stays, j=1; Cal > Bob inserts at 1, giving [Amy, Bob, Cal]. On a name tie the
   * existing contact stays first.
   */
  private fun merge(contacts: ArrayList<ContactsListData>?, bgContactsList: ArrayList<ContactsListData>) {
    // Merge the bgContactsList into contacts, both contacts and the input variable
    // bgContactsList are ordered by display name, ascending
    var i = 0
    var j = 0
    while (i < bgContactsList.size) {
      if (j != contacts!!.size) {
        val contact1 = contacts[j].displayName!!.toLowerCase(Locale.getDefault())
        val contact2 = bgContactsList[i].displayName!!.toLowerCase(Locale.getDefault())
        if (ContactUtils.compareNames(contact1, contact2) > 0) {
          contacts.add(j, bgContactsList[i])
          ++i
        }
      } else {
        contacts.add(j, bgContactsList[i])
        ++i
      }
      // After an insert, j moves past the inserted item back onto the same existing contact.
      ++j
    }
  }


  internal object ContactsProjection {
    /**
     * Read by index in queryContacts (0 id, 1 lookup, 2 name), so the order matters.
     */
    val PROJECTION = arrayOf("_id", "lookup", "display_name")
  }

  internal object PhoneProjection {
    /**
     * data1 holds the number for Phone rows; read by index.
     */
    val PROJECTION = arrayOf("contact_id", "data1", "display_name")
  }

  internal object RawContactProjection {
    /**
     * sourceid is read as the roster JID.
     */
    val PROJECTION = arrayOf("contact_id", "sourceid")
  }

  override fun getKoin() = GlobalContext.get()

  companion object {

    private val LOG = TaggedLogger(ContactsLoader::class.java)
  }

}
