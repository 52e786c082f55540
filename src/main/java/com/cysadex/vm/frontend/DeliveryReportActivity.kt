/*
 * Shows the delivery report for one message, whose id arrives as the MessageId extra. Once the
 * bound service supplies the MessageList, loadDetails runs a background task that fetches the
 * message row and wraps it with the sender's contact details. On the UI thread, that cursor
 * replaces any held one, the read flag is taken from it, and populateDeliveryReportState fills one
 * line per status category from a per-recipient cursor. Listener callbacks reload the same way. An
 * empty cursor means the message is gone, so the screen returns to its folder.
 */
package com.cysadex.vm.frontend

import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.os.AsyncTask
import android.os.Bundle
import android.os.IBinder
import android.view.Menu
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.cysadex.common.frontend.MaxToolbar
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import java.text.MessageFormat
import max.AnalyticsTracker
import max.AppServiceBindingActivity
import max.ChatsLifecycleListener
import max.Closer
import max.ContactDetails
import max.ContactFormatter
import max.ContactMappedCursor
import max.ContactValuesReader
import max.ContactsChangeReceiver
import max.FolderMover
import max.HtmlUtils
import max.ListFragmentCallbacks
import max.MessageList
import max.MessagesChangeReceiver
import max.ParamsMap
import max.PresenceListener
import max.PresenceObserver
import max.ServiceBinderInterface
import max.Tab
import max.TaggedLogger
import max.Toaster
import org.koin.core.context.GlobalContext

class DeliveryReportActivity : AppServiceBindingActivity(),
    ListFragmentCallbacks,
    ChatsLifecycleListener,
    PresenceListener {

    private var messageListInterface: MessageList? = null
    private val toaster = Toaster(this)
    /**
     * Taken from the IsTrash extra. It selects the folder value passed to deleteMessage and
     * markMessageRead (2 in trash, 1 otherwise) and the screen navigateBack returns to.
     */
    private var isTrash = false
    /**
     * Refreshed from the READ column after each load, and set true once this activity marks the
     * message read.
     */
    private var read = false
    private var messageId: Long = 0
    /**
     * Details cursor owned by this activity. It is replaced, with the old one closed, on each
     * completed load, closed in onDestroy, and checked in onResume to detect a deleted message.
     */
    private var cursor: Cursor? = null
    private var markReadPending = false
    /**
     * Set in onCreate and cleared in onDestroy. While it is false, service connections and task
     * results are ignored.
     */
    private var active = false
    /**
     * Set when the user confirms deletion, so the later empty-cursor path does not show the
     * "message deleted" toast.
     */
    private var deleteRequested = false
    private lateinit var messagesChangeReceiver: MessagesChangeReceiver
    private lateinit var contactsChangeReceiver: ContactsChangeReceiver
    private lateinit var presenceObserver: PresenceObserver
    private var statusColumnIndex: Int = 0
    private var successColour: Int = 0
    private var failureColour: Int = 0
    private var numbersColour: Int = 0
    private var neutralColour: Int = 0
    private lateinit var toolbar: MaxToolbar
    private var analyticsParams: ParamsMap? = null

    override fun onReloadRequested() {
        loadDetails(false)
    }

    override fun onSendFinished() {
        loadDetails(false)
    }

    override fun onBackNavigation(): Boolean {
        finish()
        return true
    }

    override fun onVisibilityChanged(syncDone: Boolean) {
        loadDetails(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        isTrash = intent.getBooleanExtra("IsTrash", false)

        // Both change receivers are registered here and unregistered in onDestroy, so their
        // lifetime matches the activity's.
        contactsChangeReceiver = ContactsChangeReceiver(this, 5L).apply {
            register()
        }

        messagesChangeReceiver = MessagesChangeReceiver(this, isTrash).apply {
            register()
        }
        // Its subscription is disposed in onDestroy.
        presenceObserver = PresenceObserver(this, this)

        // The analytics event is sent only on first creation, not when the activity is recreated
        // after a configuration change.
        if (savedInstanceState == null) {
            val tracker = GlobalContext.get().get<AnalyticsTracker>()
            if (analyticsParams == null) {
                analyticsParams = ParamsMap().apply {
                    put("Type", "Voicemail")
                    put("DeletedStatus",
                        if (isTrash) "Deleted" else "Normal")
                    put("ReadStatus",
                            if (read) {"Read"} else {"Unread"})
                }
            }
            tracker.dispatch("VM view message", analyticsParams!!, null, true)
        }

        val extras = intent.extras
        // MessageId is mandatory. Without it the activity fails at creation rather than loading
        // with the default id of 0.
        if (extras == null || !extras.containsKey("MessageId")) {
            throw RuntimeException("Attempted to create activity without mandatory message ID")
        }
        messageId = extras.getLong("MessageId")
        LOG.info("messageId is $messageId")

        // If this is the first time we've displayed the activity, it may be that the message currently has 'unread'
        // status.  If so, we will "mark it read" - but only when we've stopped it from looking unread
        // as far as the user is concerned.
        if (savedInstanceState == null) {
            markReadPending = true
        }

        // We now know this is the create-time and we have the information we'll need to update.
        active = true

        setContentView(R.layout.delivery_report)
        // The details_type view is treated as optional in the layout, hence the nullable cast and
        // safe call.
        val detailsTypeTextView = findViewById<View>(R.id.details_type) as TextView?
        detailsTypeTextView?.setText(R.string.delivery_report_activity_title)

        // Resolved once here; setReportLine writes these colour ints into the HTML report lines.
        successColour = getColor(R.color.report_text_success)
        failureColour = getColor(R.color.report_text_failure)
        numbersColour = getColor(R.color.report_text_numbers)
        neutralColour = getColor(R.color.report_text_neutral)

        toolbar = findViewById(R.id.toolbar)
        toolbar.setUpToolbar(this, R.string.delivery_report_activity_title)
    }

    /**
     * Builds dialog id 3, the delete confirmation; any other id goes to the framework. OK deletes
     * the message from the current folder and leaves the screen, and Cancel does nothing.
     */
    override fun onCreateDialog(id: Int): Dialog {
        val dialog: Dialog
        when (id) {
            // Delete confirmation dialog
            3 -> {
                val builder = AlertDialog.Builder(this).apply {
                    setTitle(R.string.menu_delete)
                    setMessage(R.string.confirm_delete_msg)
                    setPositiveButton(R.string.global_OK
                    ) { _, _ ->
                        val msgList = messageListInterface!!
                        // Set before the delete so that any empty-cursor handling that follows
                        // treats the removal as user-initiated and stays silent.
                        deleteRequested = true
                        val topFolder = if (isTrash) {
                            2
                        } else {
                            1
                        }
                        msgList.deleteMessage(topFolder, messageId)
                        navigateBack()
                    }
                    setNegativeButton(R.string.global_Cancel, NoOpClickListener)
                }
                dialog = builder.create()
            }
            else ->
                dialog = super.onCreateDialog(id)
        }
        return dialog
    }

    /**
     * Releases what onCreate and the service connection set up: the mailbox-in-use mark, both
     * receivers, the presence subscription and the held cursor. Because active is cleared first, a
     * task finishing later closes its own cursor instead of storing it.
     */
    override fun onDestroy() {
        if (messageListInterface != null) {
            messageListInterface!!.resetMailboxInUse()
        }
        contactsChangeReceiver.unregister()
        messagesChangeReceiver.unregister()
        presenceObserver.disposable.dispose()
        active = false
        Closer.close(cursor)
        super.onDestroy()
    }

    override fun onResume() {
        // A held cursor that no longer has a first row means the message vanished while the screen
        // was away. The user is told unless they deleted it, and the screen leaves.
        if (cursor != null && !cursor!!.moveToFirst()) {
            LOG.warn("Cursor no longer has any entries, closing activity")
            if (!deleteRequested)
                toaster.showToastById(R.string.details_message_deleted)
            navigateBack()
        }

        invalidateOptionsMenu()
        super.onResume()
    }

    override fun onServiceConnected(name: ComponentName?, iface: IBinder?) {
        super.onServiceConnected(name, iface)
        // This is the only place loadDetails is called with true, so marking read can happen only
        // on a load started from a service connection.
        if (active) {
            val binder = iface as ServiceBinderInterface?
            messageListInterface = binder!!.messageList
            loadDetails(true)
            invalidateOptionsMenu()
        } else {
            LOG.info("Ignore a connection event because this activity was destroyed")
        }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        messageListInterface = null
        super.onServiceDisconnected(name)
    }

    /**
     * Runs getMessageRow off the UI thread. When the row exists, the sender's contact is read from
     * the first row and the cursor is wrapped in a ContactMappedCursor. An empty cursor is
     * returned unwrapped. The result is a Cursor typed as Any.
     */
    private open class LoadDetailsTask internal constructor(private val context: Context,
                                                            private val messageListInterface: MessageList,
                                                            private val messageId: Long) : AsyncTask<Void, Void, Any>() {

        override fun doInBackground(vararg params: Void): Any {
            val rawCursor = messageListInterface.getMessageRow(messageId)!!
            val columnIndex: Int
            val detailsCursor: Cursor?

            if (rawCursor.moveToFirst()) { // if cursor contains data
                // Look up the caller's details and wrap with contact info
                val cf = ContactFormatter(context)
                val contactDetails = cf.readContact(rawCursor, true, null)

                columnIndex = rawCursor.getColumnIndex("_id")

                // A single-entry map keyed by the row's _id as text; for example, _id 42 maps "42"
                // to the sender's details.
                val names = HashMap<String, ContactDetails?>(1)
                names[rawCursor.getLong(columnIndex).toString()] = contactDetails
                // readContact consumed the first row, so the cursor is rewound to before the first
                // row. onPostExecute then starts with moveToFirst.
                rawCursor.moveToPosition(-1)

                detailsCursor = ContactMappedCursor(rawCursor, columnIndex, names)
            } else {
                detailsCursor = rawCursor
            }
            return detailsCursor
        }
    }

    /**
     * Load the message in the background and show its delivery report once loaded.
     *
     * @param updateServer If true, then a message still pending being marked read is marked read once loaded.
     */
    private fun loadDetails(updateServer: Boolean) {
        // Either guard skips the load. A missing interface is expected before onServiceConnected,
        // which then loads again with updateServer true.
        if (isFinishing) {
            LOG.info("Asked to load details but activity is destroyed")
        } else if (messageListInterface == null) {
            LOG.info("loadDetails but no message list interface yet")
        } else {
            // onPostExecute is overridden in an anonymous subclass so it can update the activity's
            // state on the UI thread. The task itself holds only the context, interface and id it
            // was given.
            object: LoadDetailsTask(context = this, messageListInterface = messageListInterface!!, messageId = messageId) {
                override fun onPostExecute(result: Any?) {
                    val cursor: Cursor? = result as Cursor?
                    // If the MX has recorded that the message has been delivered / not delivered / delayed / relayed /
                    // read etc., at the point where we receive that update, we'll display it. To do that, we add
                    // the contact details with the cursor and return it here to the UI thread.
                    //
                    // First some bookkeeping - we may not be runnable anymore.
                    if (!this@DeliveryReportActivity.active) {
                        LOG.warn("onPostExecute service not enabled")
                        Closer.close(cursor)
                    } else if (isFinishing) {
                        LOG.warn("finishing")
                        Closer.close(cursor)
                    } else {
                        // This activity can hold a handle to a cursor which was executed on
                        // our behalf by the service. When we receive it, we will close any
                        // prior one (if a rapidly-increasing series of sync events are arriving,
                        // we can receive a stream onPostExecute calls).
                        if (this@DeliveryReportActivity.cursor != null) {
                            LOG.warn("Already have a cursor, closing it")
                            Closer.close(this@DeliveryReportActivity.cursor)
                        }
                        this@DeliveryReportActivity.cursor = cursor
                        // An empty cursor means the message row no longer exists.
                        if (cursor!!.moveToFirst()) {
                            this@DeliveryReportActivity.read = cursor.getInt(ContactValuesReader.READ) == 1
                            populateDeliveryReportState()
                            // Refresh the options menu
                            invalidateOptionsMenu()
                        } else {
                            LOG.info("update deleted message")
                            if (!this@DeliveryReportActivity.deleteRequested) {
                                toaster.showToastById(R.string.details_message_deleted)
                            }
                            navigateBack()
                        }


                        // For example, on a fresh launch of an unread inbox message, the first
                        // load after binding calls markMessageRead(1, messageId, true). A
                        // recreated instance has markReadPending false and never marks the
                        // message.
                        if (this@DeliveryReportActivity.markReadPending && !this@DeliveryReportActivity.read && updateServer) {

                            val messageListInterface = this@DeliveryReportActivity.messageListInterface!!
                            messageListInterface.markMessageRead(if (!this@DeliveryReportActivity.isTrash) 1 else 2, this@DeliveryReportActivity.messageId, true)
                            this@DeliveryReportActivity.read = true
                        }
                    }
                }
            }.execute()
        }
    }

    /**
     * A null rawNumbers means no recipient has this status, so the line is hidden.
     */
    private fun setReportLine(template: String, rawNumbers: String?, colour: Int, view: TextView) {
        if (rawNumbers == null) {
            view.visibility = View.GONE
        } else {
            // The {0} argument gets the category colour and {1} the numbers colour, each as a
            // decimal int in single quotes. The {2} argument gets the comma-joined names, and the
            // result is parsed as HTML.
            val withCategoryColour = MessageFormat.format(template, "'$colour'",
                "'$numbersColour'",
                rawNumbers)
            view.text = HtmlUtils.fromHtml(withCategoryColour)
        }
    }

    /**
     * Groups recipients by status, then sets each category's line and picks the title. For
     * example, recipient rows (A, 2), (B, 3), (C, 2) give the map {2: "A, C", 3: "B"}, filling the
     * success and failure lines and hiding the rest.
     */
    private fun populateDeliveryReportState() {
        // Status codes as stored in the status column; each maps to exactly one report line below.
        val statusNum_Deleted = 1
        val statusNum_DeliveryFailure = 3
        val statusNum_Read = 4
        val statusNum_Delayed = 0
        val statusNum_Relayed = 5
        val statusNum_DeliverySuccess = 2
        val statusNum_Unknown = 6

        var statusMap: HashMap<Int, String?>? = HashMap()
        var cursor: Cursor? = null
        try {
            // Reads MESSAGE_ID from the held details cursor, which must be on its first row;
            // onPostExecute ensures this with moveToFirst just before calling.
            cursor = messageListInterface!!.getMessageCursor(this.cursor!!.getLong(ContactValuesReader.MESSAGE_ID))
            if (cursor != null) {
                statusColumnIndex = cursor.getColumnIndex("status")
            }
            val formatter = ContactFormatter(this)

            // moveToNext from the initial position visits every row. The finally block closes this
            // cursor even if formatting throws.
            while (cursor!!.moveToNext()) {

                val name = formatter.formatName(cursor)

                val statusNum = cursor!!.getInt(statusColumnIndex)

                // A repeated status appends the name after a comma, so each category holds every
                // matching recipient in cursor order.
                if (statusMap!!.containsKey(statusNum)) {
                    // Add another name to an existing status category
                    val currentNames = statusMap!![statusNum]
                    statusMap!![statusNum] = "$currentNames, $name"
                } else {
                    statusMap!![statusNum] = name
                }
            }
        } finally {
            Closer.close(cursor)
        }

        // statusFound is reused as a per-section accumulator; it is reset before each section and
        // then captured in deliverySection, readSection and otherSection.
        var statusFound: Boolean
        var statusSummary: String?

        statusFound = false
        var view = findViewById<View>(R.id.delivery_report_success) as TextView
        var text = getString(R.string.delivery_report_success)
        statusSummary = statusMap!![statusNum_DeliverySuccess]
        setReportLine(text, statusSummary, successColour, view)
        if (statusSummary != null) {
            statusFound = true
        }

        view = findViewById<View>(R.id.delivery_report_failure) as TextView
        text = getString(R.string.delivery_report_failure)
        statusSummary = statusMap!![statusNum_DeliveryFailure]
        setReportLine(text, statusSummary, failureColour, view)
        if (statusSummary != null) {
            statusFound = true
        }
        val deliverySection = statusFound

        statusFound = false
        view = findViewById<View>(R.id.delivery_report_read) as TextView
        text = getString(R.string.delivery_report_read)
        statusSummary = statusMap!![statusNum_Read]
        setReportLine(text, statusSummary, successColour, view)
        if (statusSummary != null) {
            statusFound = true
        }

        view = findViewById<View>(R.id.delivery_report_deleted) as TextView
        text = getString(R.string.delivery_report_deleted)
        statusSummary = statusMap!![statusNum_Deleted]
        setReportLine(text, statusSummary, failureColour, view)
        if (statusSummary != null) {
            statusFound = true
        }
        val readSection = statusFound

        // Delayed, relayed and unknown statuses count together with the delivery statuses
        statusFound = deliverySection
        view = findViewById<View>(R.id.delivery_report_delayed) as TextView
        text = getString(R.string.delivery_report_delayed)
        statusSummary = statusMap!![statusNum_Delayed]
        setReportLine(text, statusSummary, neutralColour, view)
        if (statusSummary != null) {
            statusFound = true
        }

        view = findViewById<View>(R.id.delivery_report_relayed) as TextView
        text = getString(R.string.delivery_report_relayed)
        statusSummary = statusMap!![statusNum_Relayed]
        setReportLine(text, statusSummary, neutralColour, view)
        if (statusSummary != null) {
            statusFound = true
        }

        view = findViewById<View>(R.id.delivery_report_unknown) as TextView
        text = getString(R.string.delivery_report_unknown)
        statusSummary = statusMap!![statusNum_Unknown]
        setReportLine(text, statusSummary, neutralColour, view)
        if (statusSummary != null) {
            statusFound = true
        }
        // Because it started from deliverySection, this is true when any success, failure,
        // delayed, relayed or unknown line was filled.
        val otherSection = statusFound

        // Only read / deleted statuses were reported, so show this as a receipt
        if (readSection && !otherSection) {
            // For example, if only status 4 rows are present, readSection is true and otherSection
            // false, so the receipt title is shown. Any status 2 row keeps the delivery-report
            // title.
            toolbar.setTitle(R.string.delivery_report_activity_title_receipt)
            val detailsTypeTextView = findViewById<View>(R.id.details_type) as TextView?
            detailsTypeTextView?.setText(R.string.delivery_report_activity_title_receipt)
        }
    }

    /**
     * Returns to the folder the message came from. The trash list is brought to the front if it is
     * already in the task, otherwise the inbox tab is opened. This activity finishes in both
     * cases.
     */
    private fun navigateBack() {
        if (isTrash) {
            FolderMover.launch(this, DeletedItemsListActivity::class.java, null, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            finish()
        } else {
            FolderMover.moveToTab(this, Tab.INBOX, 0)
            finish()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        return true
    }

    /**
     * A 'no-op' clickHandler, used as the Cancel button callback for the delete confirmation dialog
     */
    internal object NoOpClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, id: Int) {
            // No-op
        }
    }

    companion object {
        private val LOG = TaggedLogger(DeliveryReportActivity::class.java)
    }

}
