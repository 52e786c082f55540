/*
 * Binds rows of a chat-history cursor to list item views, choosing one of seven layouts per row
 * from its message type, its direction and how it relates to the row before it. getItemViewType
 * and newView both derive the layout from getItemType, so a recycled view always matches the
 * layout its row needs; bindView then fills the ViewHolder kept in the view's tag. Several helpers
 * step the shared cursor back one row to compare with the previous message, and each must step
 * forward again before returning, since bindView keeps reading the current row afterward.
 * File-transfer rows run a second content query on every bind, and roster answers go to the
 * background service with a result receiver.
 */
package max

import org.koin.core.context.GlobalContext

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Handler
import android.text.format.DateUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.cardview.widget.CardView
import androidx.cursoradapter.widget.CursorAdapter
import coil.Coil
import coil.request.ImageRequest
import coil.transform.RoundedCornersTransformation
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.engine.AppService
import com.cysadex.im.IMProvider
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.util.Locale

/**
 * Starts with no cursor (null, flags 0); rows appear once a cursor is supplied to the adapter.
 * Acts as its own click and long-click listener and resolves injected collaborators through Koin.
 */
class IMAdapter(val activity: Activity) :
    CursorAdapter(activity, null, 0),
    View.OnClickListener, View.OnLongClickListener, KoinComponent {
    companion object {
        private val LOG = TaggedLogger(IMAdapter::class.java)


        /**
         * Picks the group wording when the caller reports more than one participant, otherwise the
         * one-to-one wording.
         */
        fun deliveryErrorText(context: Context, isGroup: Boolean): String {
            if (isGroup) {
                return context.getString(R.string.im_group_delivery_error)
            } else {
                return context.getString(R.string.im_delivery_error)
            }
        }

        /**
         * Hides the keyboard, then asks the system to view the URI with the given MIME type,
         * granting the receiving app read access. If no app can handle the intent, the string with
         * id msgId is shown as a toast instead of the exception propagating.
         */
        fun openAttachment(activity: Activity, data: Uri, msgId: Int, imageType: String) {
            KeyboardUtils.hideKeyboard(activity)
            val intent = Intent(Intent.ACTION_VIEW)
            // Both grant flags are combined so the viewer can read the content URI; the
            // persistable flag lets that app keep the grant if it asks to.
            val fileFlags: Int =
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
            intent.addFlags(fileFlags)
            intent.setDataAndType(data, imageType)

            try {
                activity.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                val mToaster = Toaster(activity)
                mToaster.showToast(mToaster.context.getString(msgId))
            }
        }
    }

    /**
     * Sends an accept (true) or decline (false) for a contact request to the background service.
     * The result receiver is built with this adapter and the shared handler.
     */
    private fun sendRosterResponse(
        response: Boolean,
        conversationId: String,
        remoteJid: String,
        nick: String?,
    ) {
        val receiver = RosterResponseReceiver(this, response, conversationId, remoteJid, handler)
        val serviceIntent = Intent(activity, AppService::class.java)
        // The service picks this request by the action string, and it reads the extras below by
        // these exact keys, so renaming either side breaks the request.
        serviceIntent.action = "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im.SEND_ROSTER_RESPONSE"
        serviceIntent.putExtra("receiver", receiver)
        serviceIntent.putExtra("remote jid", remoteJid)
        serviceIntent.putExtra("nick", nick)
        serviceIntent.putExtra("response", response)
        activity.startService(serviceIntent)
    }

    /**
     * The three injected fields are resolved from the global Koin context on first use.
     */
    private val service: FileSizeFormatter by inject()
    private val settingsLazy: ImHelper by inject()
    private val avatarCache: ContactsRepository by inject()
    /**
     * Read once at construction, so a later change to the setting does not reach an adapter that
     * already exists. Reading it here also forces the settings injection, so Koin must be running
     * before the adapter is created.
     */
    private val integratedChat  = settings.isSmsIntegrated

    private val settings get() = settingsLazy

    /**
     * Caches the child views of one inflated row. Fields stay null when the inflated layout lacks
     * the matching id, which is why binding code reaches them with safe calls.
     */
    private class ViewHolder {
        /**
         * Only local-message rows use the right layout, so this tells the bubble side from the
         * layout recorded in newView.
         */
        fun isRightBubble(): Boolean {
            return layoutId == R.layout.im_log_right
        }

        var messageText: TextView? = null
        var deliveryStatus: TextView? = null
        var dateText: TextView? = null
        /**
         * Left at 0 for group-table rows, because newView does not set it on that path.
         */
        var layoutId: Int = 0
        /**
         * True only for REMOTE_CONTINUE rows; the sender avatar is then kept invisible so
         * consecutive messages line up under the first one.
         */
        var isContinuation: Boolean = false
        var messageBox: LinearLayout? = null

        // For group chats only
        var senderName: TextView? = null
        var senderAvatar: ImageView? = null
        var senderInitials: TextView? = null
        var initialsContainer: FrameLayout? = null
        var imageContainer: LinearLayout? = null

        var fileCard: CardView? = null
        var filePreview: ImageView? = null

        var fileNameText: TextView? = null
        var fileExtensionText: TextView? = null
        var fileStatusText: TextView? = null
        var pressLabel: TextView? = null
        var transferProgress: ProgressBar? = null
        var integratedToggle: TextView? = null
    }

    /**
     * Each entry carries the layout it inflates; its ordinal doubles as the adapter view type, so
     * reordering entries changes the view type numbers.
     */
    enum class ItemType(@LayoutRes val layoutRes: Int) {
        LOCAL(R.layout.im_log_right),
        REMOTE_START(R.layout.im_log_left),
        REMOTE_CONTINUE(R.layout.im_log_left_continue),
        ROSTER_REQUEST(R.layout.im_log_request),
        GROUP_ITEM_TABLE_ENTRY(R.layout.im_log_group_item_table_entry),
        INCOMING_FILE_TRANSFER(R.layout.im_file_transfer_left),
        OUTGOING_FILE_TRANSFER(R.layout.im_file_transfer_right)
    }


    /**
     * Seven types, one per ItemType entry; recycled views are only handed back for rows of the
     * same type.
     */
    override fun getViewTypeCount() = ItemType.values().size


    /**
     * Reports whether the current row arrived less than three minutes after the previous row
     * (column 3). Example: previous at 10:00:00.000 and current at 10:02:59.000 gives 179000 ms,
     * under 180000, so true; the first row always gives false.
     */
    fun isSameBurst(cursor: Cursor): Boolean {
        val msgTime = cursor.getLong(3)
        if (!cursor.isFirst) {
            if (cursor.moveToPrevious()) {
                val ret = (msgTime - cursor.getLong(3)) < DateUtils.MINUTE_IN_MILLIS * 3
                // Steps back to the current row, because the caller keeps reading it after this
                // returns.
                cursor.moveToNext()
                return ret
            }

        }
        return false
    }



    /**
     * Message types 2, 3 and 4 are bound by dedicated branches that return early; every other type
     * falls through to the plain text-bubble binding at the end.
     */
    override fun bindView(view: View, context: Context, cursor: Cursor) {
        val holder = view.tag as ViewHolder
        val msgType = cursor.getInt(6)
        when (msgType) {
            2 -> {
                val remoteJid = cursor.getString(7)
                val conversationId = cursor.getString(9)
                val nick = cursor.getString(13)

                // Falls back to the remote address when the request carries no nickname.
                val nameToDisplay = nick ?: remoteJid
                val convoString =
                    activity.getString(R.string.im_contact_request_text, nameToDisplay)

                holder.messageText!!.text = convoString
                holder.messageText!!.visibility = View.VISIBLE
                holder.deliveryStatus?.setVisible(false)

                // Runs on every bind of a contact-request row, not only when it first appears.
                KeyboardUtils.hideKeyboard(activity)

                (view.findViewById(R.id.contactRequestAccept) as Button).setOnClickListener {
                    sendRosterResponse(true, conversationId, remoteJid, nick)
                }
                (view.findViewById(R.id.contactRequestDecline) as Button).setOnClickListener {
                    sendRosterResponse(false, conversationId, remoteJid, nick)
                }
                return
            }

            3 -> {
                bindTimestamp(cursor, holder)
                // Sender and invitee names are only read for entry types that use them. When a raw
                // value is present, the cursor must be a ResolvingCursor, or the cast throws; a
                // null resolved string falls back to the raw column value.
                val entryType = cursor.getInt(10)

                //Should there be a sender name entry?
                val senderNumber = when (GroupItemFormatter.hasSender(entryType)) {
                    false -> null

                    true -> cursor.getString(7)?.let {
                        (cursor as ResolvingCursor).getResolvedString(7) as String?
                            ?: it
                    }

                }
                // Only entry types 10 and 8 take an invitee name from column 12.
                val inviteeNickname =
                    when (entryType == 10 || entryType == 8) {
                        false -> null
                        true -> cursor.getString(12)?.let {
                            (cursor as ResolvingCursor).getResolvedString(12) as String?
                                ?: it
                        }
                    }
                val chatroomSubject = cursor.getString(11)

                holder.messageText!!.text = GroupItemFormatter.format(
                    context,
                    entryType,
                    senderNumber,
                    inviteeNickname,
                    chatroomSubject
                )
                return
            }

            // A file-transfer message: the row's own columns give the message id, the peer address
            // and the direction, and the file details come from a second query keyed by that id.
            4 -> {
                val inMessageIdKey = cursor.getLong(0)
                val inAddress = cursor.getString(7)
                val direction = cursor.getInt(2)
                val name = ChatMessageStore.getConversationRepository().lookupContact(inAddress).name
                // Direction 2 counts as incoming here; getItemType treats direction 1 as outgoing
                // and every other value as incoming.
                val isIncoming = direction == 2

                val fileTransferUri = ConversationUris.buildUri(inMessageIdKey)
                val cursorUri = context.contentResolver.query(fileTransferUri, null, null, null, null)
                // When the query yields no row, none of the file widgets are rebound; only the
                // timestamp and the toggle below are refreshed.
                if (cursorUri != null && cursorUri.moveToFirst()) {
                    val fileId = cursorUri.getLong(cursorUri.getColumnIndex("_id"))
                    val fileUri =
                        ContentUris.withAppendedId(IMProvider.ATTACHMENT_URI, fileId)
                    val fullSourceName: String =
                        cursorUri.getString(cursorUri.getColumnIndex("external_filename"))

                    // The lower-cased part after the last dot is used for the MIME lookup, as is
                    // the extension below. For "photo.final.JPG" both give "jpg", and the name
                    // shown further down is "photo".
                    val mimeExtension = fullSourceName.substring(fullSourceName.lastIndexOf('.') + 1).lowercase(Locale.US)
                    val singletonMime = MimeTypeMap.getSingleton()
                    val mimeType = singletonMime.getMimeTypeFromExtension(mimeExtension) ?: ""
                    val inStatus = cursorUri.getInt(cursorUri.getColumnIndex("file_status"))
                    // Status 2 is the only completed state; 3 through 6 are in failedStatuses, and
                    // 0 and 1 are the remaining states handled below.
                    val isCompleted = inStatus == 2

                    val splitFileName = fullSourceName.split(".")
                    val fileExtension = splitFileName.last().lowercase(Locale.US)

                    val isImage = fileExtension in FileTypes.IMAGE_EXTENSIONS
                    val isVideo = fileExtension in FileTypes.VIDEO_EXTENSIONS
                    // Incoming files only get a preview once they have been fully received
                    if ((!isImage && !isVideo) || (!isCompleted && isIncoming)) {
                        hidePreview(holder)
                    } else {
                        try {
                            // Videos are previewed from a frame taken from the file, images
                            // straight from their URI, so Coil receives either a Bitmap or a Uri.
                            val fileObject: Any = if (isVideo) {
                                val retriever = MediaMetadataRetriever()
                                try {
                                    retriever.setDataSource(activity, fileUri)
                                    // A null frame throws here, and like a data-source failure it
                                    // is caught below, falling back to the plain file card.
                                    retriever.frameAtTime!!
                                } finally {
                                    // Released in every case, including when the frame could not
                                    // be read.
                                    retriever.release()
                                }
                            } else {
                                fileUri
                            }
                            showFilePreview(holder, fileObject, isVideo)
                        } catch (e: RuntimeException) {
                            LOG.errorWithStack(
                                "Failed setting preview image for file type: " + getFileExtensionLabel(
                                    fullSourceName
                                ), e
                            )
                            hidePreview(holder)

                        }
                    }

                    // Shows the name up to the first dot, so for "photo.final.JPG" only "photo"
                    // appears.
                    holder.fileNameText?.text = if (fullSourceName.contains(".")) {
                        fullSourceName.substring(0, fullSourceName.indexOf('.'))
                    } else {
                        fullSourceName
                    }
                    holder.fileExtensionText?.text = getFileExtensionLabel(fullSourceName)

                    holder.fileStatusText?.let {
                        // The resource id depends on direction and status and is formatted with
                        // the peer's contact name as its argument.
                        val statusTextRes = service.statusRes(isIncoming, inStatus)

                        val statusText = context.getString(statusTextRes, name)
                        setTextOrHide(it, statusText)
                    }

                    holder.pressLabel?.let {
                        // Labels by status: 0 is download for incoming and cancel for outgoing, 1
                        // is cancel, 2 is open, failed states offer retry only for outgoing files.
                        // Any other status throws IllegalArgumentException, so a new status code
                        // must be added here.
                        val buttonString = when (inStatus) {
                            0 ->  {
                                if (isIncoming) {
                                    activity.getString(R.string.file_transfer_press_label_download)
                                } else {
                                    activity.getString(R.string.file_transfer_press_label_cancel)
                                }
                            }
                            1 -> activity.getString(R.string.file_transfer_press_label_cancel)
                            2 -> activity.getString(R.string.file_transfer_press_label_open)
                            in failedStatuses -> {
                                if (!isIncoming) {
                                    activity.getString(R.string.file_transfer_press_label_retry)
                                } else {
                                    ""
                                }
                            }
                            else -> {
                                throw IllegalArgumentException("Invalid status")
                            }
                        }
                        // An empty label (incoming failed transfer) hides the text view.
                        setTextOrHide(it, buttonString)
                    }

                    // Incoming rows show progress only while status is 1; outgoing rows show it
                    // for every state that is neither complete nor failed, that is 0 and 1.
                    holder.transferProgress?.setVisible(
                        if (isIncoming) {
                            inStatus == 1
                        } else {
                            inStatus != 2 && !failedStatuses.contains(inStatus)
                        }
                    )

                    // The listener is rebuilt on every bind so it carries the current status and
                    // URI of this row.
                    holder.fileCard?.setOnClickListener(
                        FileTransferClickListener(
                            this,
                            isCompleted,
                            fileUri,
                            mimeType,
                            inMessageIdKey,
                            inAddress,
                            isIncoming,
                            inStatus
                        )
                    )

                    // Accessibility only
                    holder.fileCard!!.contentDescription = buildContentDescription(
                        inStatus,
                        fullSourceName,
                        isIncoming,
                        true,
                    )
                    // The row gets a shorter description without the action hint, while the card
                    // above gets the hint.
                    view.contentDescription = buildContentDescription(
                        inStatus,
                        fullSourceName,
                        isIncoming,
                        false,
                    )
                } else if (isIncoming && FileTransferCache.instance.hasInbound(inMessageIdKey)) {
                    // The incoming file transfer is in downloading progress
                } else if (!isIncoming) {
                    FileTransferCache.instance.hasOutbound(inMessageIdKey)
                    // the outgoing file transfer is in uploading progress
                }

                // Timestamp and toggle read the message cursor, not the file cursor, so they run
                // whether or not the file row was found.
                bindTimestamp(cursor, holder)
                bindIntegratedToggle(cursor, holder)

                // Close the file transfer cursor
                Closer.close(cursorUri)
                return
            }
        }

        // Column 1 holds the message body.
        holder.messageText!!.text = cursor.getString(1)
        holder.messageBox!!.visibility = View.VISIBLE
        holder.messageText!!.visibility = View.VISIBLE

        // Turns links in the body into clickable spans after the text is set, since linkify works
        // on the current text.
        TextLinkUtils.linkify(activity, holder.messageText!!)
        // Local messages use the right-hand bubble background and all others the remote
        // background.
        val bkgRes =
            if (holder.isRightBubble()) R.drawable.chat_item_background_shape else R.drawable.chat_item_remote_background_shape
        holder.messageBox!!.setBackgroundResource(bkgRes)
        bindTimestamp(cursor, holder)
        bindIntegratedToggle(cursor, holder)

        val conversationId = cursor.getString(9)
        // Sender names are shown only when IM is enabled and the conversation id is a chatroom id;
        // otherwise the view is hidden so a recycled view does not keep a stale name.
        holder.senderName?.let { senderName ->
            if (settings.isImEnabled && GroupChatManager.isChatroomJid(conversationId)) {
                val from = cursor.getString(7)
                senderName.text =
                    ChatMessageStore.getConversationRepository().lookupContact(from).name
                senderName.visibility = View.VISIBLE
            } else {
                senderName.visibility = View.GONE
            }
        }

        // SenderBox is View for group chat only
        holder.senderAvatar?.let { senderAvatar ->
            val inFullJid = cursor.getString(9)
            // The avatar column is shown for chatroom messages; continuation rows keep its space
            // but draw nothing.
            if (settings.isImEnabled && GroupChatManager.isChatroomJid(inFullJid)) {
                holder.imageContainer!!.visibility = View.VISIBLE
                if (holder.isContinuation) {
                    senderAvatar.visibility = View.INVISIBLE
                    holder.senderInitials!!.visibility = View.GONE
                    holder.initialsContainer!!.visibility = View.GONE
                } else {
                    val from = cursor.getString(7)

                    // Checks the in-memory map first and asks the contacts repository only on a
                    // miss; a null result is not stored, so senders without an avatar are looked
                    // up again on each bind.
                    var avatarBitmap: Bitmap? = avatarBitmaps[from]
                    if (avatarBitmap == null) {
                        avatarBitmap = avatarCache.avatarFor(from)
                        if (avatarBitmap != null) {
                            avatarBitmaps[from] = avatarBitmap
                        }
                    }

                    if (avatarBitmap != null) {
                        val loader = Coil.imageLoader(senderAvatar.context)
                        // A 200-pixel radius on every corner rounds the avatar image.
                        val request =
                            ImageRequest.Builder(senderAvatar.context).data(avatarBitmap)
                                .target(senderAvatar)
                                .transformations(
                                    listOf(
                                        RoundedCornersTransformation(
                                            200f,
                                            200f, 200f, 200f
                                        )
                                    )
                                )
                                .build()

                        loader.enqueue(request)

                        senderAvatar.visibility = View.VISIBLE
                        holder.senderInitials!!.visibility = View.GONE
                        holder.initialsContainer!!.visibility = View.GONE
                    } else {
                        // Without an avatar, the sender's initials from the contact name are shown
                        // instead.
                        val name = ContactRepository
                            .getInitials(ChatMessageStore.getConversationRepository().lookupContact(from).name)
                        senderAvatar.visibility = View.GONE
                        holder.senderInitials!!.text = name
                        holder.senderInitials!!.visibility = View.VISIBLE
                        holder.initialsContainer!!.visibility = View.VISIBLE
                    }
                }
            } else {
                senderAvatar.visibility = View.GONE
                holder.senderInitials!!.visibility = View.GONE
                holder.initialsContainer!!.visibility = View.GONE
                holder.imageContainer!!.visibility = View.GONE
            }
        }


        // A non-zero column 8 marks a delivery error. The participant count picks the wording: a
        // conversation with three participants gets the group text, one with a single participant
        // gets the one-to-one text.
        holder.deliveryStatus?.let {
            if (cursor.getInt(8) != 0) {
                val deliveryConversationId = cursor.getString(9)
                val numParts =
                    ChatMessageStore.getConversationRepository().getParticipantJids(deliveryConversationId).size
                it.text = deliveryErrorText(activity, numParts > 1)
                it.visibility = View.VISIBLE
            } else {
                it.visibility = View.GONE
            }
        }

        // Sent messages are coloured by their delivery status
        val status = cursor.getInt(4)
        // Only direction 1 rows are recoloured: status 1 uses the delivered colour, every other
        // status the undelivered colour. Because only local rows share this view type, recycled
        // views always get their colour reset here.
        if (cursor.getInt(2) == 1) {
            val deliveredColor = activity.getColor(R.color.text_chat_text_right)
            val undeliveredColor = activity.getColor(R.color.text_chat_text_right_undelivered)

            val finalColor = if (status == 1) {
                deliveredColor
            } else {
                undeliveredColor
            }
            holder.messageText!!.setTextColor(finalColor)
        }
    }

    /**
     * Moves the cursor to the position and returns the ordinal of the type from getItemType.
     */
    override fun getItemViewType(position: Int): Int {
        val cursor = getItem(position) as Cursor
        return getItemType(cursor).ordinal
    }

    /**
     * Maps a row to its layout. Types 2, 3 and 4 map straight to their layouts; other rows are
     * local when direction is 1, and otherwise start or continue a run of remote messages.
     */
    private fun getItemType(cursor: Cursor): ItemType {
        val direction = cursor.getInt(2)
        val msgType = cursor.getInt(6)

        return when (msgType) {
            2 -> ItemType.ROSTER_REQUEST
            3 -> ItemType.GROUP_ITEM_TABLE_ENTRY
            4 -> if (direction == 1) ItemType.OUTGOING_FILE_TRANSFER else ItemType.INCOMING_FILE_TRANSFER

            else -> {
                val inAddress = cursor.getString(7)
                var lastDirection = 0
                var lastInAddr: String? = null

                // On the first row, lastDirection stays 0 and lastInAddr stays null, so the row
                // can never count as a continuation.
                if (!cursor.isFirst) {
                    if (cursor.moveToPrevious()) {
                        lastDirection = cursor.getInt(2)
                        lastInAddr = cursor.getString(7)
                        cursor.moveToNext()
                    }
                }

                // A continuation needs the same direction as the previous row, the same address
                // ignoring case, and a gap under three minutes. Example: two incoming messages
                // from the same address 30 seconds apart give REMOTE_CONTINUE for the second.
                val isConsecutive = lastDirection == direction &&
                        inAddress.equals(lastInAddr, ignoreCase = true) && this.isSameBurst(cursor)

                when (direction) {
                    // Local rows are never split into start and continuation layouts.
                    1 -> ItemType.LOCAL
                    else -> {
                        if (isConsecutive) {
                            ItemType.REMOTE_CONTINUE
                        } else {
                            ItemType.REMOTE_START
                        }
                    }
                }
            }
        }
    }

    /**
     * Inflates the layout for the row's type and stores a ViewHolder in the view's tag for
     * bindView to read.
     */
    override fun newView(context: Context, cursor: Cursor, parent: ViewGroup): View {
        val itemType = getItemType(cursor)
        val view = View.inflate(context, itemType.layoutRes, null)
        val holder = ViewHolder()

        // Group-table rows need only their text and date views; every other layout has its views
        // looked up by id, and ids missing from that layout leave the field null.
        when (cursor.getInt(6)) {
            3 -> {
                holder.messageText = view.findViewById(R.id.chat_group_item_table_entry_text)
                holder.dateText = view.findViewById(R.id.chat_item_date)
            }

            else -> {

                holder.isContinuation = itemType == ItemType.REMOTE_CONTINUE
                holder.messageText = view.findViewById(R.id.chat_item_text)
                holder.deliveryStatus = view.findViewById(R.id.chat_item_delivery)
                holder.dateText = view.findViewById(R.id.chat_item_date)
                holder.integratedToggle = view.findViewById(R.id.chat_item_im_sms_toggled)
                holder.layoutId = itemType.layoutRes
                holder.messageBox = view.findViewById(R.id.chat_item_box)
                // Long clicks on the bubble go to onLongClick.
                holder.messageBox?.setOnLongClickListener(this)

                holder.senderName = view.findViewById(R.id.chat_item_sender_text)
                holder.senderAvatar = view.findViewById(R.id.chat_item_sender_avatar)
                holder.senderInitials = view.findViewById(R.id.im_chat_item_sender_initials)
                holder.initialsContainer =
                    view.findViewById(R.id.im_chat_item_sender_initials_container)
                holder.imageContainer =
                    view.findViewById(R.id.im_chat_item_sender_image_container)
                holder.fileCard = view.findViewById(R.id.file_transfer_container)
                holder.filePreview = view.findViewById(R.id.fileTransferPreview)
                holder.fileNameText = view.findViewById(R.id.fileTransferFileName)
                holder.fileExtensionText = view.findViewById(R.id.fileTransferFileExtension)
                holder.fileStatusText = view.findViewById(R.id.fileTransferStatus)
                holder.pressLabel = view.findViewById(R.id.fileTransferPressLabel)
                holder.transferProgress = view.findViewById(R.id.fileTransferProgressBar)
            }
        }

        view.tag = holder

        return view
    }

    /**
     * Returns the text after the last dot with a leading dot, keeping its case: "archive.tar.gz"
     * gives ".gz". A name with no dot gives the unknown-extension string with a dot in front.
     */
    @SuppressLint("SetTextI18n")
    fun getFileExtensionLabel(fullFileName: String): String {
        val fileExtension = fullFileName.split(".").takeIf { it.size > 1 }?.lastOrNull() ?:
            activity.getString(R.string.ft_unknown_file_extension)
        return ".$fileExtension"
    }

    /**
     * Builds the accessibility text from heading, status, action hint and file name, dropping null
     * parts and joining the rest with ". ". Example: an outgoing card with status 4 gives heading,
     * failed text, retry hint, then the name; with status 0 the status part is omitted.
     */
    fun buildContentDescription(status: Int, fullFileName: String, isIncoming: Boolean, isCard: Boolean): String {
        // First, this is a file transfer card
        val heading = activity.getString(R.string.file_transfer_heading_contdesc)

        //Then the status
        val statusDescription = when (status) {
            1 -> activity.getString(R.string.file_transfer_status_in_progress_contdesc)
            2 -> activity.getString(R.string.file_transfer_status_complete_contdesc)
            in failedStatuses -> activity.getString(R.string.file_transfer_status_failed_contdesc)
            else -> null
        }

        //Then the hint for what action will occur
        var actionDescription: String? = null
        // Action hints are only added for the card itself; an incoming failed transfer gets no
        // hint.
        if (isCard) {
            when (status) {
                1 ->
                    actionDescription = activity.getString(R.string.file_transfer_action_cancel_contdesc)
                2 ->
                    actionDescription = activity.getString(R.string.file_transfer_action_open_contdesc)
                0 ->
                    actionDescription = if (!isIncoming) {
                        activity.getString(R.string.file_transfer_action_cancel_contdesc)
                    } else {
                        activity.getString(R.string.file_transfer_action_download_contdesc)
                    }
                in failedStatuses ->
                    if (!isIncoming) {
                        actionDescription = activity.getString(R.string.file_transfer_action_retry_contdesc)
                    }
            }
        }

        // Finally the file name
        return listOfNotNull(heading, statusDescription, actionDescription, fullFileName).joinToString(". ")
    }

    /**
     * Takes the clicked view's tag as the URI and opens it with an empty MIME type; a tag that is
     * not a Uri makes the cast throw.
     */
    override fun onClick(v: View) {
        LOG.logUser("Clicked attachment image to play/view")
        openAttachment(
            activity, v.tag as Uri, R.string.mms_attachment_cannot_be_viewed,
            ""
        )
    }

    override fun onLongClick(v: View): Boolean {
        LOG.info("user long clicked attachment image")
        // Returning false leaves the long click unconsumed.
        return false
    }

    /**
     * Sets the text, then shows the view only for non-empty text.
     */
    private fun setTextOrHide(holder: TextView, text: String) {
        holder.text = text
        holder.visibility = if (text.isNotEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Replaces the name with the loaded preview; the extension label stays visible only over video
     * frames. Zero corner radii keep square corners.
     */
    private fun showFilePreview(holder: ViewHolder, fileObject: Any, isVideo: Boolean) {
        holder.fileNameText?.setVisible(false)
        holder.fileExtensionText?.setVisible(isVideo)
        holder.filePreview?.let {
            val loader = Coil.imageLoader(activity)
            val request = ImageRequest.Builder(activity).data(fileObject)
                .transformations(
                    listOf(
                        RoundedCornersTransformation(
                            0f,
                            0f,
                            0f,
                            0f
                        )
                    )
                )
                .target(it)
                .build()

            loader.enqueue(request)

            it.visibility = View.VISIBLE
        }
    }

    /**
     * Restores the name and extension labels and clears the image, so a recycled view never shows
     * the preview of another file.
     */
    private fun hidePreview(holder: ViewHolder) {
        holder.fileNameText?.setVisible(true)
        holder.fileExtensionText?.setVisible(true)
        holder.filePreview?.let {
            it.setImageDrawable(null)
            it.visibility = View.GONE
        }
    }

    /**
     * Shows the date only on the first message of a burst. Since each row is compared only with
     * the row before it, a run with every gap under three minutes shares one date even if it spans
     * longer than three minutes.
     */
    private fun bindTimestamp(cursor: Cursor, holder: ViewHolder) {
        val isNewBurst = isSameBurst(cursor).not()
        if (isNewBurst) {
            val timestamp = cursor.getLong(3)
            timestampFormatter.bind(activity, timestamp, holder.dateText!!)

        }
        // The date is hidden inside a burst; a recycled view that last showed a date has it hidden
        // again here.
        holder.dateText!!.visibility = if (isNewBurst) View.VISIBLE else View.GONE
    }

    /**
     * Marks where a conversation switches between message type 5 and types 0 or 4, and only when
     * integrated chat was on at construction. Example: a type 5 row after a type 0 row shows the
     * IM-to-SMS notice; a type 0 or 4 row after a type 5 row shows the SMS-to-IM notice.
     */
    private fun bindIntegratedToggle(cursor: Cursor, holder: ViewHolder) {
        val show = if(integratedChat.not()){
            false
        }  else {
            val type = cursor.getInt(6)
            // The first row has no predecessor, so no switch notice is shown there.
            if(cursor.isFirst || !cursor.moveToPrevious()) {
                false
            } else {
                val prevType = cursor.getInt(6)
                // Returns to the current row before the later reads of column 6.
                cursor.moveToNext()
                when {
                    type == 5 && prevType != 5 -> true
                    listOf(0, 4).contains(type) && prevType == 5 -> true
                    else -> false
                }
            }

        }

        if (show) {
            val textRes = when(cursor.getInt(6)) {
                5 ->  R.string.integrated_chat_switch_im_to_sms
                else -> R.string.integrated_chat_switch_sms_to_im
            }
            holder.integratedToggle!!.setText(textRes)
        }
        holder.integratedToggle!!.visibility = if (show) View.VISIBLE else View.GONE

    }

    /**
     * The no-argument constructor binds to the Looper of the creating thread, so the adapter must
     * be created on a thread that has one; the timestamp formatter and the roster receivers share
     * this handler.
     */
    val handler = Handler()
    private val timestampFormatter = TimestampFormatter(this, handler)
    /**
     * Avatar bitmaps keyed by sender address, kept for the lifetime of the adapter.
     */
    private val avatarBitmaps = HashMap<String, Bitmap>()

    // File transfer states that count as failed
    private val failedStatuses = listOf(3, 4, 5, 6)

    /**
     * Injected fields resolve from the globally started Koin instance.
     */
    override fun getKoin(): Koin {
        return GlobalContext.get()
    }
}
