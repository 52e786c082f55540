package max

import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri

import com.cysadex.im.IMProvider

import java.util.ArrayList
import java.util.HashMap

/**
 * Conversation summary loader. This loader gets the conversations from the DB
 * and combines them with their contacts into a [ChatsCursor].
 */
class ConversationSummaryLoader(context: Context, uri: Uri, projection: Array<String>, selection: String?, selectionArgs: Array<String>?, sortOrder: String)
    : BaseCursorLoader(context, uri, projection, selection, selectionArgs, sortOrder) {

    @Volatile
    private var loadStarted = false

    @Volatile
    private var loadFinished = false

    /**
     * Forced loads are ignored only while the first load is running. Neither flag is ever reset,
     * so after it finishes every force load goes through.
     */
    override fun onForceLoad() {
        if (loadStarted && !loadFinished) {
            LOG.debug("Force load ignored")
        } else {
            LOG.debug("Force load")
            super.onForceLoad()
        }
    }

    companion object {
        private val LOG = TaggedLogger(ChatListFragment::class.java)
    }

    /**
     * Returns null when the base query returns null; loadFinished is still set.
     */
    override fun loadInBackground(): Cursor? {
        LOG.debug("Loading data for fragment")

        loadStarted = true

        val ms1 = System.currentTimeMillis()

        val cursor = super.loadInBackground()

        var cursor2 : ChatsCursor? = null

        if (cursor == null) {
            LOG.error("Cursor was null from loadInBackground - took ${System.currentTimeMillis() - ms1} ms")
        } else {

            val chatsTime = System.currentTimeMillis() - ms1

            val imSystem = ChatMessageStore.getConversationRepository()

            /** Mapping of contact ID to row index in list (maxCursor). This maps a 1-1 chat to a contact */
            val mapConversationIdToRowIndex = HashMap<Long, Int>()

            /** Mapping of conversation ID to its contacts */
            val mapConversationIdToContacts = HashMap<String, List<Contact>>()

            /** List of rows with contact names filled in */
            val maxCursor = ArrayList<ConversationSummary>()

            val multipleChatEnabled =
                ChatsCursor.getKoin().get<AccountSettings>().isGroupChatEnabled()

            val contactsRepository = ChatsCursor.getKoin().get<ContactsRepository>()

            // The roster is queried once per load and reused to match 1-1 conversations by JID.
            val allContacts : List<Contact> = AppUtils.cursorToList(contactsRepository.context.contentResolver.query(
                IMProvider.ROSTER_URI, Contact.ContactColumns.projection,
                null, null, null)) { Contact.fromGroupCursor(contactsRepository.context, it) }

            while (cursor.moveToNext()) {

                val conversationId: String = cursor.getString(1)

                // Rows with an empty conversation ID are dropped from the result entirely.
                if ("" == conversationId) {
                    // Cant handle an empty key so skip it
                    continue
                }

                // Work out the contacts in this conversation
                val contacts : List<Contact>
                // Contact source order: looked-up participants if enabled and present, then the
                // group chat participants view, then roster entries whose JID equals the
                // conversation ID.
                if (ChatsCursor.getKoin().get<AccountSettings>().isIntegratedMessagingEnabled() &&
                    imSystem.isPhoneNumberConversation(conversationId)) {
                    contacts = imSystem.loadConversationContacts(conversationId)
                } else if (GroupChatManager.isChatroomJid(conversationId)) {
                    val uri = Uri.withAppendedPath(IMProvider.PARTICIPANTS_VIEW_URI, conversationId)
                    contacts = AppUtils.cursorToList(contactsRepository.context.contentResolver.query(
                        uri, Contact.GroupColumns.projection, null, null, null)) { Contact.fromContactCursor(contactsRepository.context, it) }
                    contacts.size
                } else {
                    val matchingContacts = ArrayList<Contact>()
                    contacts = matchingContacts
                    for (entry in allContacts) {
                        if (entry.jid == conversationId) {
                            matchingContacts.add(entry)
                        }
                    }
                }

                // Only conversations with at least one contact get an entry in the map passed to
                // ChatsCursor.
                if (contacts.isNotEmpty()) {
                    mapConversationIdToContacts[conversationId] = contacts
                }

                // Column 14 selects the row kind. 2 becomes a roster request card and 5 is treated
                // as SMS.
                val conversationType = cursor.getInt(14)

                // work out what conversation type this is

                if (conversationType == 2) {
                    // add the Add me cards
                    ConversationSummary.addSummary(cursor, maxCursor, ConversationType.ROSTER_REQUEST, false)
                } else if (GroupChatManager.isChatroomJid(conversationId)) {
                    // Group chats are only shown if they are enabled
                    if (multipleChatEnabled) {
                        ConversationSummary.addSummary(cursor, maxCursor, ConversationType.GROUP_CHAT, false)
                    }
                } else {
                    val isSms = conversationType == 5

                    // If we have a text message but the user does not have access to text then don't put it in the list
                    if ((!isSms || ChatsCursor.getKoin().get<AccountSettings>().isSmsEnabled()) && !contacts.isEmpty()) {
                        // Work out if this is a 1 to 1 chat with a contact

                        if (contacts.size == 1) {
                            val contact = contacts[0]

                            val numberAvailable: Int  = if (contact.presence.isAvailable()) 1 else 0

                            if (!contact.hidden) {
                                if (contact.hasUnread) {
                                    // The current conversation state needs to be
                                    // combined with any existing conversation for the contact

                                    val contactId: Long = contact.unreadCount!!

                                    val newConversation =
                                        ConversationSummary(
                                            cursor,
                                            ConversationType.ONE_TO_ONE_WITH_CONTACT,
                                            isSms,
                                            contactId,
                                            numberAvailable
                                        )

                                    // The map is keyed by contact ID. All 1-1 conversations with
                                    // the same contact collapse into the row first created for it.
                                    val rowIndexFound: Int? = mapConversationIdToRowIndex[contactId]
                                    if (rowIndexFound == null) {
                                        ConversationSummary.LOG.debug(
                                            "Add conversation summary (1-1) for conversation ID:" +
                                                    "${cursor.getString(1)}," +
                                                    " contactId: $contactId, isSms: $isSms"
                                        )
                                        // This is the first time we have seen this contact
                                        mapConversationIdToRowIndex[contactId] = maxCursor.size
                                        maxCursor.add(newConversation)
                                    } else {
                                        ConversationSummary.LOG.debug(
                                            "Combine conversation summary (1-1) for conversation ID:" +
                                                    "${cursor.getString(1)}," +
                                                    " contactId:$contactId" +
                                                    ", isSms:$isSms" +
                                                    ", with existing rowIndex:$rowIndexFound"
                                        )

                                        // We have seen the contact before so combine the two conversation records

                                        val existingConversation : ConversationSummary = maxCursor[rowIndexFound]

                                        val oldestNewCursor: ConversationSummary
                                        val combinedCursor: ConversationSummary

                                        // The conversation with the later event time is kept and the other is merged into it
                                        val existingEventTime = (existingConversation.values[4] as String).toLong()
                                        val newEventTime = (newConversation.values[4] as String).toLong()

                                        if (existingEventTime < newEventTime) {
                                            combinedCursor = newConversation
                                            oldestNewCursor = existingConversation
                                        } else {
                                            combinedCursor = existingConversation
                                            oldestNewCursor = newConversation
                                        }

                                        // Take column 0 from the older conversation
                                        combinedCursor.values[0] = oldestNewCursor.values[0]

                                        // Add the unread counts
                                        combinedCursor.values[2] = (oldestNewCursor.values[2] as Int) + (combinedCursor.values[2] as Int)

                                        // Take the number of contacts available from the older conversation if it is set
                                        val olderNumberAvailable = oldestNewCursor.values[24] as Int
                                        // A value of 0 counts as unset and does not overwrite the
                                        // newer row's value.
                                        if (olderNumberAvailable != 0) {
                                            combinedCursor.values[24] = olderNumberAvailable
                                        }

                                        // Take the action ID from the older conversation if it has one
                                        val oldActionId = oldestNewCursor.values[5] as? Int
                                        if (oldActionId != null) {
                                            combinedCursor.values[5] = oldActionId
                                        }

                                        // Build up a conversation ID that represents this combined conversation
                                        val oldConversationId = combinedCursor.values[1] as String
                                        // IDs are joined base first, e.g. "a" and "b" give "a,b".
                                        // Repeated merges keep extending the list.
                                        combinedCursor.values[1] = "${combinedCursor.values[1]},${oldestNewCursor.values[1]}"

                                        ConversationSummary.LOG.debug("  Combined conversation ID: ${combinedCursor.values[1]} (was $oldConversationId)")
                                        // Add back the new combined

                                        maxCursor[rowIndexFound] = combinedCursor
                                    }
                                } else {
                                    ConversationSummary.addSummary(cursor, maxCursor, ConversationType.ONE_TO_ONE_NO_CONTACT, isSms)
                                }
                            } else {
                                ConversationSummary.addSummary(cursor, maxCursor, ConversationType.ONE_TO_ONE_WITH_MULTIPLE_CONTACTS, isSms)
                            }
                        } else {
                            ChatsCursor.LOG.warn("Conversation ignored (due to multiple recipients?): " + contacts + " type: " + conversationType)
                        }
                    } else {
                        ChatsCursor.LOG.warn("Conversation ignored (due to no recipients?): " + contacts + " type: " + conversationType)
                    }
                }
            }

            val matrixCursor = MatrixCursor(ConversationColumns.COLUMNS)

            // Rows keep the order in which each conversation or contact was first seen in the
            // cursor.
            for (row in maxCursor) {
                matrixCursor.addRow(row.values)
            }

            // The original cursor is passed along with the built rows and the contact map.
            cursor2 = ChatsCursor(cursor, matrixCursor, mapConversationIdToContacts)

            // Positioned on the first row, which is valid only if at least one row was built.
            cursor2.moveToPosition(0)

            val contactsTime = System.currentTimeMillis() - ms1 - chatsTime
            LOG.debug("Loading data took " + chatsTime + " ms for chats, " + contactsTime + " ms for contacts")

        }

        loadFinished = true
        return cursor2
    }
}
