/*
 * Shows one mailbox folder as a swipe-refreshable list and handles its options menu and long-press
 * context menu. The "key:inbox:type" argument picks the cursor and the menu icons. Refresh, delete
 * and mark-all-read each call voicemailService and then restart loader 0, so the list queries
 * getCursorFromAdapter again. The spinner that refreshMessages starts is stopped either by its own
 * failure branch or by MessageListReceiver when the lists-changed broadcast arrives. Scroll
 * position is recorded while scrolling and reapplied in onResume after the user leaves for deleted
 * items or settings.
 */
package max

import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.os.IBinder
import android.view.ContextMenu
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ListView

import androidx.loader.app.LoaderManager
import org.koin.java.KoinJavaComponent

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.vm.frontend.DeletedItemsListActivity

/**
 * Fragment that lists the messages in the inbox.
 */
open class MessageListFragment : VoicemailListFragment(), SwipeRefreshLayout.OnRefreshListener {
    private lateinit var listView: ListView
    /**
     * While true, onScroll stops overwriting savedPosition and savedOffset, so the values captured
     * before leaving the screen survive until onResume applies them and clears the flag.
     */
    private var pendingScrollRestore = false
    /**
     * Adapter index of the first visible row; savedOffset is that row's top in pixels, negative
     * when it is partly scrolled off.
     */
    private var savedPosition = 0
    private var savedOffset = 0
    private lateinit var messageListReceiver: MessageListReceiver
    /**
     * "FAX" and "VOICEMAIL" pick other cursors, and "FAX" changes the mark-all icon; any other
     * value, including the default, uses the inbox cursor.
     */
    private var folderType = "ALL"

    /**
     * Reports whether the mailbox has never synced. A missing or 0 last_mailbox_sync gives true,
     * e.g. 0 gives true and 5 gives false; null values give false.
     */
    override fun saveNewContact(values: ContentValues?): Boolean {
        if (values == null) {
            return false
        }
        // True if the mailbox has never been synced
        val lastSync = values.getAsLong("last_mailbox_sync")
        log.infoAll("Inbox last sync time: ", lastSync)
        log.infoAll("Inbox needs sync: ", lastSync == null || lastSync == 0L)
        return lastSync == null || lastSync == 0L
    }

    /**
     * With trash the message is deleted at once; otherwise a confirmation dialog carries the id
     * and targets this fragment so it can call back.
     */
    override fun deleteMessage(messageId: Long) {
        // Without trash, ask for confirmation before deleting.
        if (trashAllowed) {
            log.info("Permission not needed - delete message")
            deleteMessage2(messageId)
        } else {
            log.info("No trash - ask for confirmation")
            val fragmentManager = fragmentManager
            // Throws if the fragment has no manager, as when it is detached.
            val t = fragmentManager!!.beginTransaction()
            t.addToBackStack(null)

            val df = DeleteMessageDialogFragment()
            df.messageId = messageId
            df.setTargetFragment(this, 0)
            df.show(t, "ConfirmDeleteDialogFragment")
        }
    }

    /**
     * The deletion happens even when detached; only the list reload needs the fragment to be
     * attached.
     */
    open fun deleteMessage2(messageId: Long) {
        log.info("Delete message $messageId")
        voicemailService.deleteMessage(folderId, messageId)
        // Update the folder with the new message list if we're attached
        if (isAdded) {
            LoaderManager.getInstance(this).restartLoader(0, null, this)
        }
    }

    open fun deleteAllMessages() {
        voicemailService.deleteAllMessages(folderId)
        // Update the folder with the new message list if we're attached
        if (isAdded) {
            LoaderManager.getInstance(this).restartLoader(0, null, this)
        }
    }

    /**
     * Runs only if the EAS feature gate passes, showing an error toast with the given preamble
     * otherwise. On success the spinner stays until MessageListReceiver sees the lists-changed
     * broadcast.
     */
    fun refreshMessages() {
        log.logUser("Selected refresh")

        if (FeatureGate.Mode.EAS.check(R.string.error_toast_preamble_update)) {
            accountManager.refreshSettingsIfStale(true)

            // Refresh the voicemails both on and off the server
            voicemailService.syncMessageList(folderId, true)

            // Update the folder with the new message list if we're attached
            if (isAdded) {
                LoaderManager.getInstance(this).restartLoader(0, null, this)
            }

            val tracker = KoinJavaComponent.get(AnalyticsTracker::class.java)
            tracker.sendEventWithParam("Tab refreshed",
                "Tab",
                Tab.INBOX)
        } else {
            // Cancel the refresh, so that the spinner is dismissed.
            swipeRefresh.setRefreshing(false)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The list must exist before the divider, context menu and scroll listener are attached to
        // it.
        ensureList()
        this.listView = getListView()

        listView.divider = null
        // Enables long-press menus, which are filled by addMenuItems.
        registerForContextMenu(listView)

        listView.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                // nothing
            }

            override fun onScroll(view: AbsListView, firstVisibleItem: Int,
                                  visibleItemCount: Int, totalItemCount: Int) {
                // Null when the list has no rows, so nothing is saved then.
                val firstView = view.getChildAt(0)
                if (firstView != null && !pendingScrollRestore) {
                    savedPosition = view.firstVisiblePosition
                    savedOffset = firstView.top
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            // Stays "ALL" when arguments are missing; the key's default also gives "ALL".
            folderType = args.getString("key:inbox:type", "ALL")
        }
        messageListReceiver = MessageListReceiver()
        // Paired with unregister in onDestroy, so broadcasts reach the fragment for its whole
        // created lifetime.
        messageListReceiver.register(requireContext())
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Remove missed call menu items as inappropriate for messages
        menu.removeItem(R.id.call_log_refresh)
        menu.removeItem(R.id.call_log_clear)

        // Only display delete items if items can be deleted.
        if (!trashAllowed) {
            menu.removeItem(R.id.voicemail_list_menu_deleted_items)
        }
        // Only display the correct icon for 'mark all as read'
        val removeItem = if (folderType == "FAX")
            R.id.voicemail_list_menu_mark_all_media
        else
            R.id.voicemail_list_menu_mark_all

        menu.removeItem(removeItem)
    }

    override fun onDestroy() {
        messageListReceiver.unregister(requireContext())
        super.onDestroy()
    }

    /**
     * Returns true for handled items and false otherwise. Leaving for deleted items or settings
     * arms the scroll restore applied in onResume.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.voicemail_list_menu_refresh -> {
                refreshMessages()
                return true
            }

            R.id.voicemail_list_menu_mark_all, R.id.voicemail_list_menu_mark_all_media -> {
                log.logUser("Selected mark all")
                voicemailService.markAllRead()

                // Update the folder with the new message list if we're attached
                if (isAdded) {
                    LoaderManager.getInstance(this).restartLoader(0, null, this)
                }
                return true
            }

            R.id.voicemail_list_menu_delete_all -> {
                log.logUser("Selected delete all")
                if (trashAllowed) {
                    deleteAllMessages()
                } else {
                    val fragmentManager = fragmentManager
                    val t = fragmentManager!!.beginTransaction()
                    t.addToBackStack(null)

                    // Mirrors deleteMessage: without trash, deleting everything needs confirmation
                    // first.
                    val df = ConfirmDeleteAllDialogFragment()
                    df.setTargetFragment(this, 0)
                    df.show(t, "ConfirmDeleteAllDialog")
                }
                return true
            }

            R.id.voicemail_list_menu_deleted_items -> {
                log.logUser("Selected deleted items")
                val intent = Intent(hostActivity,
                    DeletedItemsListActivity::class.java)
                startActivity(intent)
                pendingScrollRestore = true
                return true
            }

            else -> {
                if (super.onOptionsItemSelected(item)) {
                    // If we went into the settings menu, make sure to restore the scroll position
                    if (item.itemId == R.id.menu_settings) {
                        pendingScrollRestore = true
                    }
                    return true
                }
            }
        }

        // Reached only when the superclass also declined the item.
        return false
    }

    override fun onRefresh() {
        refreshMessages()
    }

    override fun onResume() {
        if (pendingScrollRestore) {
            // Restore the saved scroll position
            listView.setSelectionFromTop(savedPosition, savedOffset)
            pendingScrollRestore = false
        }
        super.onResume()
    }

    override fun onServiceConnected(name: ComponentName, binder: IBinder) {
        super.onServiceConnected(name, binder)

        // Makes onCreateOptionsMenu run again once the service is bound.
        hostActivity.invalidateOptionsMenu()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A swipe calls onRefresh, which runs refreshMessages.
        swipeRefresh.setOnRefreshListener(this)
    }

    /**
     * Items are added in order: call-back, optional invite (id 12), delete (id 1), reply items,
     * read toggle, then contact items.
     */
    override fun addMenuItems(menu: ContextMenu,
                              info: AdapterView.AdapterContextMenuInfo, selfComm: Boolean) {
        log.logUser("Show Messages context menu")

        // Add the common menu items
        addCallBackMenuItem(menu, info, selfComm)
        // A null canChat result counts as false; the invite item also needs a contact found for
        // the row's number.
        if (!selfComm && inviteHelper != null && inviteHelper?.canChat()?: false) {
            val messageCursor = adapter.getItem(info.position) as Cursor
            val otherPartyPhone = messageCursor.getString(ContactValuesReader.COLUMN_NUMBER)
            val numberRecord = contactLookup.findContact(otherPartyPhone)
            if (numberRecord != null) {
                // This party can be invited to a chat
                menu.add(Menu.NONE, 12, Menu.NONE,
                    getString(R.string.menu_invite_to_meeting))
            }
        }
        // Add message specific menu items
        menu.add(Menu.NONE, 1, Menu.NONE,
            getString(R.string.menu_delete_message))
        addReplyMenuItems(menu, info, selfComm)

        val messageCursor = adapter.getItem(info.position) as Cursor
        val type = messageCursor.getInt(ContactValuesReader.CONTENT_TYPE)
        // Content types 0 and 4 use heard or unheard wording. For example, type 4 with read=1
        // gives id 9 "mark unheard", and type 2 with read=0 gives id 7 "mark read".
        val heard = type == 0 || type == 4
        val isRead = messageCursor.getInt(ContactValuesReader.READ) == 1

        // Add the Mark Read / Unread menu item appropriate for current state
        menu.add(Menu.NONE,
            if (isRead) 9 else 7,
            Menu.NONE,
            getString(if (isRead) if (heard)
                R.string.menu_mark_unheard
            else
                R.string.menu_mark_unread
            else if (heard)
                R.string.menu_mark_heard
            else
                R.string.menu_mark_read))

        // If appropriate add relevant contact menu items.
        addContactMenuItems(menu, info, selfComm)
    }

    inner class MessageListReceiver : ActionReceiver("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.MESSAGE_LIST_CHANGED") {

        override fun onReceive(context: Context, intent: Intent) {
            // Ignores intents with any other action; it only stops the spinner and leaves
            // reloading to the loader restarts.
            if (action == intent.action) {
                log.info("Received broadcast that message lists have changed")
                swipeRefresh.setRefreshing(false)
            }
        }
    }

    /** Told the inbox's unread count, for the tab badge. */
    interface PositionListener {
        fun onPositionChanged(unreadCount: Int)
    }

    var positionListener: PositionListener? = null

    override fun getCursorFromAdapter(): Cursor {
        // Maps the type to a cursor: "FAX" gets the all-folders cursor, "VOICEMAIL" the voicemail
        // list, and anything else the inbox.
        return when (folderType) {
            "FAX" -> voicemailService.getAllFoldersCursor()
            "VOICEMAIL" -> voicemailService.getVoicemailListCursor()
            else -> voicemailService.getInboxCursor()
        }
    }

    /**
     * This is the folder passed to delete, delete-all and sync calls.
     */
    override fun getFolderId(): Int = 1

    companion object {
        /**
         * Shared by every instance.
         */
        val log = TaggedLogger(MessageListFragment::class.java)
    }
}
