/*
 * Turns a cursor of stored messages into list rows for voicemail, videomail, fax, delivery-report
 * and reminder entries. newView picks a layout from the content type (0 or 4 voicemail-style, 1
 * report, 2 fax, 3 reminder) and caches its child views in a Tag on the row. bindView then fills
 * that Tag and rewires its listeners and expanded state, since rows are recycled. One voicemail at
 * a time is tracked as the active player: bindPlayer records it with its Tag, and pause, resume,
 * resetPlayerUi and the audio-focus and proximity callbacks all act on that shared state. Faxes
 * open in an external PDF viewer through a FileProvider URI, and are first downloaded through
 * fetchMessage and DownloadProgressListener when not yet stored.
 */
package max

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.database.Cursor
import android.graphics.Typeface
import android.media.AudioManager
import android.net.Uri
import android.os.PowerManager
import android.text.Spanned
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.cursoradapter.widget.CursorAdapter
import androidx.fragment.app.FragmentActivity

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.vm.frontend.DeliveryReportActivity

import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.context.GlobalContext
import org.koin.core.component.get
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

import java.text.MessageFormat
import java.util.ArrayList
import java.util.HashMap

/** Cursor adapter used to provide data for the voicemail and fax lists. */
class MessageCursorAdapter(
    @JvmField val context: FragmentActivity,
    @JvmField val contactsHelper: ContactIntents,
    val meetingHelper: MeetingInviteHelper,
    @JvmField val isTrash: Boolean,
    @JvmField val host: VoicemailListFragment
) : CursorAdapter(context, null, 0),
    VoicemailListFragment.ListController,
    CursorCallbacks,
    ProximityInterface,
    KoinComponent {

    /**
     * Holds the row's child views, looked up once in newView so binds need no findViewById. A
     * field is null when the inflated layout lacks that view; for example, reportLabel is null
     * outside the report layout. position is rewritten on every bind with the cursor row and
     * compared with expandedPosition to decide whether the row is shown expanded.
     */
    data class Tag(
        val playButton: ImageView?,
        val speakerButton: ImageView?,
        val durationLabel: TextView?,
        val nameLabel: TextView?,
        val reportLabel: TextView?,
        val timeLabel: TextView?,
        val typeOrNumberLabel: TextView?,
        val messageLabel: TextView?,
        val urgentPrivateIcon: ImageView?,
        val privateIcon: ImageView?,
        val urgentIcon: ImageView?,
        val videoIcon: ImageView?,
        val contactPhoto: ImageView?,
        val contactInitials: TextView?,
        val presenceIndicator: ImageView?,
        val downloadingProgress: ProgressBar?,
        val pagesLabel: TextView?,
        val numberLabel: TextView?,
        val dateLabel: TextView?,
        val reminderLabel: TextView?,
        val expandableContainer: LinearLayout?,
        val startVideomail: Button?,
        val seekBar: SeekBar?,
        val detailsButtonPausePlay: ImageView?,
        val dropdownCallButton: View?,
        val dropdownMeetingButton: View?,
        val dropdownChatButton: View?,
        val dropdownChatText: TextView?,
        val dropdownChatImage: ImageView?,
        val dropdownMoreButton: View?,
        val dropdownViewButton: View?,
        val faxExpandableContainer: View?,
        val faxOpenButton: Button?,
        var position: Int
    )

    /**
     * Pairs the sender details with the optional downloadable message body, both taken by
     * getAugmentData from the augmented cursor's current row.
     */
    data class AugmentData(
        val contactInfo: SenderDetails,
        val messageBody: Downloader?
    )

    /**
     * Click listener for an item in the message list. Opens the given activity
     * (the delivery report details for the delivery report list).
     */
    inner class OpenMessageListener(
        val activityClass: Class<out Activity>,
        val isTrashView: Boolean
    ) : View.OnClickListener {
        // Reads the id that bindView stored under tag_message_id, so the clicked view must be a
        // bound row or a view given the same tag; the cast throws if the tag is missing.
        override fun onClick(view: View) {
            val id = view.getTag(R.id.tag_message_id) as Long

            LOG.logUser("Open message from list: $id")

            val intent = Intent(context, activityClass)
            intent.putExtra("MessageId", id)
            intent.putExtra("IsTrash", isTrashView)

            // The host fragment marks the message read before the details activity starts.
            host.markRead(id)

            var playPressed = false
            // Only play buttons carry tag_play_pressed_id, which the bind methods set to true; a
            // plain row click has no such tag, so PlayPressed stays false.
            val pressedTag = view.getTag(R.id.tag_play_pressed_id) as Boolean?
            if (pressedTag != null) {
                playPressed = pressedTag
                LOG.logUser("Pressed play button: $playPressed")
            }

            intent.putExtra("PlayPressed", playPressed)
            context.startActivity(intent)
        }
    }

    /**
     * These collaborators are resolved lazily from Koin on first use, through the global container
     * that getKoin returns.
     */
    val chatSettings: ImHelper by inject()
    val uriProvider: ContactNumberLookup by inject()
    val callHelper: CallHelper by inject()
    val faxSupport: CosFeatureGate by inject()
    val messageFilter: ImAddressRoster by inject()
    /**
     * Resolved eagerly while the adapter is constructed, with the activity passed as a Koin
     * parameter, so a missing definition fails construction rather than a later click.
     */
    val callActionGuard: CallHelper = get { parametersOf(context) }
    val smsHelper: SmsHelper = get { parametersOf(context) }
    /** Resolves a contact's id from its lookup URI. */
    @JvmField val contactSource: Lazy<ContactUtils> = inject()

    @JvmField val toaster = Toaster(context)
    /**
     * Non-null asserted, so construction throws if the audio service cannot be obtained.
     */
    val audioManager = context.getSystemService(AudioManager::class.java)!!
    val forwarder = MessageForwarder(context)
    val timeFormatter = TimeFormatter(context)
    val contactNames = ContactFormatter(context)
    /**
     * One shared listener serves every delivery-report row; it opens DeliveryReportActivity and
     * passes whether this adapter shows the trash.
     */
    val itemClickListener = OpenMessageListener(DeliveryReportActivity::class.java, isTrash)
    /**
     * Reports proximity changes back through onProximityChanged and is released in releaseAudio
     * when a wake lock was held.
     */
    val wakeController = ProximityHelper(context, this, true)

    /**
     * Supplies report cursors and faxes and receives read marks; bindView, fetchMessage and
     * DownloadProgressListener assert it non-null, so it must be set before those run.
     */
    @JvmField var messageList: MessageList? = null

    /** Currently active player */
    var messagePlayer: VoicemailPlayer? = null

    /** Tag corresponding to currently active player */
    var currentTag: Tag? = null
    /**
     * Title, Tag, duration, body and id of the active message are saved together by bindPlayer, so
     * that resume can rebind the same row.
     */
    var currentTitle = ""
    /**
     * State captured by pause and replayed by resume; it is cleared once replayed, so a second
     * resume does not restart playback.
     */
    var pendingPlayback: PlayerState? = null
    var pendingCallback: PlaybackCallback? = null

    /**
     * While true, bindPlayer leaves the seek bar progress alone and formatDuration takes the shown
     * time from the seek bar instead of the player.
     */
    var seeking = false
    /**
     * Holds the duration passed to bindPlayer for the active message; resume passes it back, and
     * formatDuration uses it as the upper bound of the shown time.
     */
    var currentPosition = 0
    var currentMessageBody: Downloader? = null
    var currentMessageId: Long = 0
    /**
     * Views of the row currently expanded, kept so that a click on another row can collapse it;
     * the bind methods refresh them whenever the expanded row is rebound into a recycled view.
     */
    var expandedContainer: View? = null
    var expandedMessageView: View? = null
    var expandedNameLabel: TextView? = null
    var secondaryNameLabel: TextView? = null
    /**
     * Set by slideListener for the length of an expand or collapse animation, so binds do not flip
     * container visibility in the middle of a slide.
     */
    var suppressUpdates = false
    @JvmField var fileDownloadTask: FileDownloadTask? = null

    /**
     * resumePending lets a pause that arrives while paused is set swallow the next resume; paused
     * changes only through setPaused.
     */
    private var resumePending = false
    private var paused = false

    /**
     * The wake lock currently held, if any; releaseAudio releases and clears it.
     */
    var wakeLock: PowerManager.WakeLock? = null

    val resources = context.resources
    /**
     * Cursor position of the expanded row, or -1 when no row is expanded.
     */
    var expandedPosition = -1

    fun getStringFrom(id: Int): String = context.getString(id)

    val slideListener = object : SlideListener {
        override fun onSlideStart() { suppressUpdates = true }
        override fun onSlideEnd() { suppressUpdates = false }
    }

    val audioFocusListener = object : AudioManager.OnAudioFocusChangeListener {
        override fun onAudioFocusChange(i: Int) {
            // Both permanent and transient loss stop playback and give up focus; other focus
            // changes, such as a gain, are ignored.
            if (i == AudioManager.AUDIOFOCUS_LOSS ||
                        i == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                resetPlayerUi()
                releaseAudio()
            }
        }
    }

    /**
     * Toggles the speaker phone on/off
     * @param view Toggled button
     */
    fun toggleSpeaker(view: ImageView) {
        // The new state is the opposite of the stored preference, not of the current audio route.
        val turnOn = !isSpeakerOn()

        LOG.logUser("Clicked on speaker button for VM - turn " + (if (turnOn) "on" else "off"))
        AccountTypes.putBoolean("use speaker for messages", turnOn)

        AvatarLoader.setSelected(view, turnOn)
        val player = messagePlayer
        // The audio route changes at once only while media is actually playing; otherwise only the
        // stored preference and the button's selected state change.
        if (player != null) {
            if (player.mediaPlayer?.isPlaying() ?: false) {
                audioManager.setSpeakerphoneOn(turnOn)
            }
        }
        val tracker = get<AnalyticsTracker>()
        tracker.sendEventWithParam("VM toggle speaker", "SpeakerStatus", if (turnOn) "On" else "Off")
    }

    /** Opens a downloaded fax in a PDF viewer, or downloads it first if allowed. */
    fun openFax(fax: FaxMessage, downloadingProgress: ProgressBar,
                playButton: ImageView,
                messageId: Long, justDownloaded: Boolean, isRead: Boolean) {

        // The fax is shared through this app's FileProvider, and FLAG_GRANT_READ_URI_PERMISSION
        // lets the chosen viewer read it through the content URI.
        try {
            val downloaded = FileProvider.getUriForFile(
                context, "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.fp", fax.file)
            if (fax.isDownloaded) {
                val intent = Intent()
                intent.setAction(Intent.ACTION_VIEW)
                intent.setDataAndType(downloaded, "application/pdf")
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                // Mark the fax as read, if DND is not enabled
                if (!faxSupport.isDndEnabled()) {
                    // The first argument is 2 for the trash list and 1 otherwise, the same
                    // convention fetchMessage and resume use.
                    messageList?.markMessageRead(if (isTrash) 2 else 1, fax.messageId, true)
                }

                // Send analytics events
                recordReport(justDownloaded, isRead)

                // Turns the row back from the downloading spinner to the normal button before the
                // viewer opens.
                downloadingProgress.setVisibility(View.GONE)
                playButton.setVisibility(View.VISIBLE)
                // Open it
                context.startActivity(intent)
            } else if (FeatureGate.Mode.EAS.check(R.string.error_toast_preamble_download)) {
                // Reached only when the fax is not yet downloaded and the EAS gate check passes;
                // fetchMessage then attaches the progress listener that later reopens the fax.
                fetchMessage(messageId, downloadingProgress, playButton, isRead)
            }
        } catch (x: ActivityNotFoundException) {
            // Show a dialog saying that there's no PDF viewer
            downloadingProgress.setVisibility(View.GONE)
            // Reached when startActivity finds no app for the PDF view intent: the row is reset,
            // an analytics event is sent and an OK-only dialog explains the problem.
            playButton.setVisibility(View.VISIBLE)
            get<AnalyticsTracker>().sendEvent("VM no fax viewer")
            AlertDialog.Builder(context)
                    .setTitle(getStringById(R.string.fax_details_no_pdf_title))
                    .setMessage(getStringById(R.string.fax_details_no_pdf_text))
                    .setPositiveButton(getStringById(R.string.global_OK), null)
                    .create()
                    .show()
        }
    }

    /**
     * Pauses the active player and switches both play/pause icons back to play without giving up
     * audio focus; currentTag is asserted non-null because bindPlayer saves it together with
     * messagePlayer.
     */
    fun resetPlayerUi() {
        if (messagePlayer != null) {
            if (messagePlayer!!.isActive) {
                messagePlayer?.pause()

                currentTag!!.detailsButtonPausePlay?.setImageResource(R.drawable.play_button)
                currentTag!!.playButton?.setImageResource(R.drawable.play_button)
            }
        }
    }

    /**
     * Refreshes a voicemail row's player controls and does nothing unless both the body and the
     * player are given; currentTag must then be non-null. An active player also becomes the
     * adapter's current player, so later pause, resume and focus loss act on it.
     */
    fun bindPlayer(currentTag: Tag?, title: String, messagePlayer: VoicemailPlayer?,
                   duration: Int, messageBody: Downloader?, messageId: Long,
                   callback: PlaybackCallback?) {
        if (messageBody != null && messagePlayer != null) {
            // A fresh SeekBarListener is attached on every call so that dragging controls this
            // row's player.
            currentTag!!.seekBar?.setOnSeekBarChangeListener(SeekBarListener(this, messagePlayer))

            // Secondary progress shows how much has been downloaded
            val percentage = messageBody.downloadProgress()
            val PERCENTAGE_SCALE = 100f
            currentTag.seekBar!!.setSecondaryProgress((percentage * PERCENTAGE_SCALE).toInt())

            val progressText: String
            // An idle player shows the download percentage while the body is partly downloaded,
            // the full duration while nothing has played, or the paused position otherwise.
            // Example: a progress of 37.4 shows the downloading text with 37.
            if (!messagePlayer.isActive) {
                val progressPercentage = messageBody.downloadProgress()
                // Display download progress if voicemail is downloading
                if (progressPercentage > 0 && progressPercentage < PERCENTAGE_SCALE) {
                    progressText = context.getString(
                        R.string.details_downloading,
                        progressPercentage.toInt()
                    )
                } else if (messagePlayer.progressFraction() == 0f) {
                    progressText = timeFormatter.formatDuration(duration)
                } else {
                    progressText = formatDuration(messagePlayer, currentTag.seekBar, duration)
                }
            } else {
                // An active player counts as buffering while its source reports no duration yet
                // (-1), while play was requested before preparation finished, or while the source
                // is not fully buffered; in that case the buffered percentage is shown instead of
                // a time.
                val engineIsSpinningUp = messagePlayer.source.durationMs == -1L
                val waitingForBufferForPlay = messagePlayer.playRequested && !messagePlayer.isPrepared
                val justStartedBufferingForPlay = messagePlayer.isActive && !messagePlayer.source.isBuffered
                if (messagePlayer.isActive && (
                        engineIsSpinningUp || waitingForBufferForPlay || justStartedBufferingForPlay)) {
                    val downloadPercentage = messagePlayer.source.bufferedPercent().toInt()
                    progressText = context.getString(
                        R.string.details_buffering, downloadPercentage)
                } else {
                    progressText = formatDuration(messagePlayer, currentTag.seekBar, duration)
                }
            }

            // Only an active player replaces the saved current-player state; an inactive one just
            // gets play icons and content descriptions that name the title.
            if (messagePlayer.isActive) {
                // Save this newly active player
                this.messagePlayer = messagePlayer
                pendingCallback = callback
                this.currentTitle = title
                this.currentTag = currentTag
                currentPosition = duration
                currentMessageBody = messageBody
                currentMessageId = messageId

                // Show playing state
                currentTag.detailsButtonPausePlay!!.setImageResource(R.drawable.pause_button)
                currentTag.detailsButtonPausePlay.setContentDescription(context.getString(
                        R.string.voicemail_pause_button_contdesc, title))
                currentTag.playButton!!.setImageResource(R.drawable.pause_button)
                currentTag.playButton.setContentDescription(context.getString(
                        R.string.voicemail_pause_button_contdesc, title))
            } else {
                currentTag.detailsButtonPausePlay!!.setImageResource(R.drawable.play_button)
                currentTag.detailsButtonPausePlay.setContentDescription(context.getString(
                        R.string.voicemail_play_button_contdesc, title))
                currentTag.playButton!!.setImageResource(R.drawable.play_button)
                currentTag.playButton.setContentDescription(context.getString(
                        R.string.voicemail_play_button_contdesc, title))
            }

            // Set the SeekBar progress accordingly
            if (!seeking) {
                val progress = messagePlayer.progressFraction()
                currentTag.seekBar.setProgress((progress * PERCENTAGE_SCALE).toInt())
            }
            currentTag.durationLabel!!.setText(progressText)
        }
    }

    /**
     * Dispatches on the row's content type: 1 delivery report, 2 fax, 3 reminder, and 0 or 4
     * voicemail or videomail. Each branch sets the views it touches in both directions, because
     * the view may be a recycled row of the same type.
     */
    override fun bindView(view: View, context: Context, cursor: Cursor) {
        // While ActiveCallId reports -1, the row is left exactly as it was inflated or last bound.
        if (ActiveCallId.get() == -1L) {
            return
        }
        val contentType = cursor.getInt(ContactValuesReader.CONTENT_TYPE)
        // Stored on the row for OpenMessageListener and copied onto play buttons in the branches
        // below.
        view.setTag(R.id.tag_message_id, cursor.getLong(ContactValuesReader.MESSAGE_ID))
        when (contentType) {
            1 -> {
                val tag = view.tag as Tag
                val isRead = cursor.getInt(ContactValuesReader.READ) == 1
                val messageId = cursor.getLong(cursor.getColumnIndex("_id"))
                // Per-recipient report rows for this message; asserted non-null and always closed
                // in the finally block.
                val reportCursor = messageList!!.getMessageCursor(messageId)!!
                try {
                    reportCursor.moveToFirst()
                    val count = reportCursor.getCount()
                    val time = timeFormatter.formatDateOnly(cursor.getLong(ContactValuesReader.DATE))
                    val reportText: Spanned
                    // A single recipient shows its name and a coloured status; any other count,
                    // zero included, shows the generic multiple-recipients text.
                    if (count == 1) {
                        val recipient = contactNames.formatName(reportCursor)
                        // Status codes 0 to 5 map to delayed, deleted, delivered, not delivered,
                        // read and relayed, and any other code to the unknown string; delivered
                        // and read use the success colour, deleted and not delivered the failure
                        // colour, and the rest report_text_numbers.
                        val status = reportCursor.getInt(reportCursor.getColumnIndex("status"))
                        val statusText: String
                        val color: Int
                        when (status) {
                            0 -> {
                                statusText = getStringById(R.string.list_report_delayed)
                                color = this.context.getColor(R.color.report_text_numbers)
                            }
                            1 -> {
                                statusText = getStringById(R.string.list_report_deleted)
                                color = this.context.getColor(R.color.report_text_failure)
                            }
                            2 -> {
                                statusText = getStringById(R.string.list_report_delivered)
                                color = this.context.getColor(R.color.report_text_success)
                            }
                            3 -> {
                                statusText = getStringById(R.string.list_report_nondelivered)
                                color = this.context.getColor(R.color.report_text_failure)
                            }
                            4 -> {
                                statusText = getStringById(R.string.list_report_read)
                                color = this.context.getColor(R.color.report_text_success)
                            }
                            5 -> {
                                statusText = getStringById(R.string.list_report_relayed)
                                color = this.context.getColor(R.color.report_text_numbers)
                            }
                            else -> {
                                statusText = getStringById(R.string.list_report_unknown)
                                color = this.context.getColor(R.color.report_text_numbers)
                            }
                        }
                        // The status string itself is the MessageFormat pattern: a {0} in it
                        // receives the quoted neutral colour, {1} the recipient and {2} the quoted
                        // status colour, and the result is parsed as HTML.
                        val textString = MessageFormat.format(
                            "$statusText   ",
                            "'" + this.context.getColor(R.color.report_text_neutral) + "'",
                            recipient,
                            "'" + color + "'"
                        )
                        reportText = HtmlUtils.fromHtml(textString)
                    } else {
                        val textString = MessageFormat.format(
                            getStringById(R.string.list_report_multiple),
                            "'" + this.context.getColor(R.color.report_text_numbers) + "'"
                        )
                        reportText = HtmlUtils.fromHtml(textString)
                    }
                    tag.timeLabel!!.setText(time)
                    // Read rows use the primary text colour and no icon; unread rows get the
                    // unread icon, the brand tint and bold markup.
                    if (isRead) {
                        tag.reportLabel!!.setText(reportText)
                        tag.reportLabel.setTextColor(this.context.getColor(R.color.TEXT_COLOR_PRIMARY))
                        tag.reportLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    } else {
                        tag.reportLabel!!.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.unread_message_icon, 0, 0, 0)
                        tag.reportLabel.setTextColor(this.context.getColor(R.color.BRAND_ICON_TINT))
                        tag.reportLabel.setText(HtmlUtils.fromHtml("<b>" + reportText + "</b>"))
                    }
                    // Every report row shares itemClickListener, which opens
                    // DeliveryReportActivity.
                    view.setOnClickListener(itemClickListener)
                } finally {
                    Closer.close(reportCursor)
                }
            }
            2 -> {
                val tag = view.tag as Tag
                // Sender details come from the augmented cursor's current row rather than from
                // plain columns.
                val contactInfo = getAugmentData(cursor).contactInfo
                val presence = contactInfo.presence
                val date = cursor.getLong(ContactValuesReader.DATE)
                val time = timeFormatter.formatDateOnly(date)
                val fullTime = timeFormatter.formatRelativeDate(date)
                val pages = cursor.getInt(ContactValuesReader.PAGES)
                val isRead = cursor.getInt(ContactValuesReader.READ) == 1
                val isUrgent = cursor.getInt(ContactValuesReader.URGENT) == 1
                val isPrivate = cursor.getInt(ContactValuesReader.PRIVATE) == 1
                val messageId = cursor.getLong(cursor.getColumnIndex("_id"))
                if (isRead) {
                    tag.nameLabel!!.setText(contactInfo.name)
                    tag.nameLabel.setTextColor(this.context.getColor(R.color.TEXT_COLOR_PRIMARY))
                    tag.nameLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                } else {
                    tag.nameLabel!!.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.unread_message_icon, 0, 0, 0)
                    tag.nameLabel.setTextColor(this.context.getColor(R.color.BRAND_ICON_TINT))
                    tag.nameLabel.setText(HtmlUtils.fromHtml("<b>" + contactInfo.name + "</b>"))
                }
                // The number is blanked when hideNumber is set, so a recycled row never keeps a
                // previous sender's number.
                tag.numberLabel!!.setText(if (contactInfo.hideNumber) "" else contactInfo.number)
                // Collapsed rows, where the play button is visible, show the short date; expanded
                // rows show the relative date.
                tag.timeLabel!!.setText(if (tag.playButton!!.getVisibility() == View.VISIBLE) time else fullTime)
                tag.contactInitials!!.setText(ContactRepository.getInitials(contactInfo.name))
                if (presence != null) {
                    tag.presenceIndicator?.setImageLevel(presence.level)
                }
                // The plural form follows the page count, and the count is also the format
                // argument, so 1 and 3 pick different forms.
                val quantityString = resources.getQuantityString(R.plurals.fax_message_length, pages, pages)
                tag.pagesLabel!!.setText(quantityString)
                // Urgent and private together use the combined icon and hide both single icons;
                // otherwise each single icon follows its own flag.
                if (isPrivate && isUrgent) {
                    tag.urgentPrivateIcon!!.setVisibility(View.VISIBLE)
                    tag.privateIcon!!.setVisibility(View.GONE)
                    tag.urgentIcon!!.setVisibility(View.GONE)
                } else {
                    tag.urgentPrivateIcon!!.setVisibility(View.GONE)
                    tag.privateIcon!!.setVisibility(if (isPrivate) View.VISIBLE else View.GONE)
                    tag.urgentIcon!!.setVisibility(if (isUrgent) View.VISIBLE else View.GONE)
                }
                // The play button carries the message id and a pressed flag, so a handler that
                // receives this button can read the id and tell it was a play press.
                tag.playButton.setTag(R.id.tag_message_id, view.getTag(R.id.tag_message_id))
                tag.playButton.setTag(R.id.tag_play_pressed_id, true)
                val playListener = PlayPressListener(this, messageId, tag, isRead)
                tag.playButton.setOnClickListener(playListener)
                tag.dropdownCallButton?.setOnClickListener(CallClickListener(this, contactInfo))
                // Chat choice, first match wins: IM enabled and the contact IM-capable gives chat;
                // SMS not integrated but the number able to take SMS gives SMS; SMS integrated
                // gives chat when the contact is IM-capable and SMS otherwise; anything else hides
                // the button and removes its listener.
                val canChat = presence != null && presence.isImCapable()
                tag.dropdownChatButton!!.setVisibility(View.VISIBLE)
                if (chatSettings.isImEnabled() && canChat) {
                    tag.dropdownChatText?.setText(R.string.call_history_item_chat)
                    tag.dropdownChatImage?.setImageResource(R.drawable.message_chat)
                    tag.dropdownChatButton.setOnClickListener(ChatClickListener(this, contactInfo))
                    tag.dropdownChatButton.setTag(tag)
                } else if (!chatSettings.isSmsIntegrated() && smsHelper.canSendSms(contactInfo.number)) {
                    tag.dropdownChatText?.setText(R.string.call_history_item_sms)
                    tag.dropdownChatImage?.setImageResource(R.drawable.message_sms)
                    tag.dropdownChatButton.setOnClickListener(ContactSmsClickListener(this, contactInfo))
                    tag.dropdownChatButton.setTag(tag)
                } else if (chatSettings.isSmsIntegrated() && canChat) {
                    tag.dropdownChatText?.setText(R.string.call_history_item_chat)
                    tag.dropdownChatImage?.setImageResource(R.drawable.message_chat)
                    tag.dropdownChatButton.setOnClickListener(ChatClickListener(this, contactInfo))
                    tag.dropdownChatButton.setTag(tag)
                } else if (chatSettings.isSmsIntegrated() && !canChat) {
                    tag.dropdownChatText?.setText(R.string.call_history_item_sms)
                    tag.dropdownChatImage?.setImageResource(R.drawable.message_sms)
                    tag.dropdownChatButton.setOnClickListener(ContactSmsClickListener(this, contactInfo))
                    tag.dropdownChatButton.setTag(tag)
                } else {
                    tag.dropdownChatButton.setOnClickListener(null)
                    tag.dropdownChatButton.setVisibility(View.GONE)
                }
                // The meeting button needs both the helper's canChat and the contact's canMeet;
                // the Tag is attached in both cases.
                if (meetingHelper.canChat() && contactInfo.canMeet) {
                    tag.dropdownMeetingButton!!.setOnClickListener(MeetingClickListener(this, contactInfo))
                    tag.dropdownMeetingButton.setVisibility(View.VISIBLE)
                    tag.dropdownMeetingButton.setTag(tag)
                } else {
                    tag.dropdownMeetingButton!!.setVisibility(View.GONE)
                    tag.dropdownMeetingButton.setTag(tag)
                }
                tag.dropdownViewButton?.setOnClickListener(ViewClickListener(this, contactInfo))
                // The fax open button shares the play button's listener, so both trigger the same
                // action.
                tag.faxOpenButton?.setOnClickListener(playListener)
                // Position of this row in the adapter's cursor, compared with expandedPosition to
                // restore the expanded state after scrolling.
                tag.position = getCursor().getPosition()
                // The expanded row's views are recorded even while a slide runs, so the next click
                // can collapse it; visibility changes only when no slide is in progress.
                if (tag.position == expandedPosition) {
                    if (!suppressUpdates) {
                        tag.faxExpandableContainer!!.setVisibility(View.VISIBLE)
                        tag.playButton.setVisibility(View.GONE)
                        tag.timeLabel.setText(fullTime)
                    }
                    expandedContainer = tag.faxExpandableContainer
                    expandedMessageView = tag.playButton
                    expandedNameLabel = tag.contactInitials
                } else if (!suppressUpdates) {
                    tag.faxExpandableContainer!!.setVisibility(View.GONE)
                    tag.playButton.setVisibility(View.VISIBLE)
                    tag.timeLabel.setText(time)
                    tag.contactInitials.setContentDescription(getStringById(R.string.phone_collapsed_cell_contdesc))
                }
                // Row clicks go to a CellClickListener built with both date strings and this row's
                // message id.
                view.setOnClickListener(CellClickListener(this, tag, time, messageId, fullTime))
            }
            3 -> bindReminder(view, cursor)
            0, 4 -> {
                val tag = view.tag as Tag
                val augmentData = getAugmentData(cursor)
                val contactInfo = augmentData.contactInfo
                val messageBody = augmentData.messageBody
                // Lookup URI for the sender's number, used below for the IM roster check.
                val uri = uriProvider.lookupUri(contactInfo.number)
                val date = cursor.getLong(ContactValuesReader.DATE)
                val time = timeFormatter.formatDateOnly(date)
                val fullTime = timeFormatter.formatRelativeDate(date)
                val messageId = cursor.getLong(cursor.getColumnIndex("_id"))
                val duration = cursor.getInt(ContactValuesReader.DURATION)
                val transcriptStatus = cursor.getInt(ContactValuesReader.TRANSCRIPT_STATUS)
                // Status 1 shows the stored transcript; 2, 3 and 4 show the failed, too-short and
                // pending notices; any other status leaves transcript null, which hides the
                // message label.
                val transcript: String? = if (transcriptStatus == 1) {
                    cursor.getString(ContactValuesReader.TRANSCRIPT)
                } else {
                    when (transcriptStatus) {
                        2 -> this.context.getString(R.string.details_transcript_failed)
                        3 -> this.context.getString(R.string.details_transcript_too_short)
                        4 -> this.context.getString(R.string.details_transcript_pending)
                        else -> null
                    }
                }
                val isRead = cursor.getInt(ContactValuesReader.READ) == 1
                val isUrgent = cursor.getInt(ContactValuesReader.URGENT) == 1
                val isPrivate = cursor.getInt(ContactValuesReader.PRIVATE) == 1
                // Content type 4 marks a videomail; type 0 in the same branch is a voicemail.
                val isVideo = cursor.getInt(ContactValuesReader.CONTENT_TYPE) == 4
                val analyticsParams = get<AnalyticsHelper>().paramsFromCursor(cursor)
                // With a non-empty name the label reads number plus type; for example, 12345 and
                // Mobile give 12345(Mobile). With an empty name the text is set to null and the
                // label shows empty but visible. When hideNumber is set the label is not touched.
                if (!contactInfo.hideNumber) {
                    var typeOrNumber: String? = null
                    if (contactInfo.name.length > 0) {
                        typeOrNumber = contactInfo.number
                        if (contactInfo.numberType != null) {
                            typeOrNumber = typeOrNumber + "(" + contactInfo.numberType + ")"
                        }
                    }
                    tag.typeOrNumberLabel!!.setText(typeOrNumber)
                    tag.typeOrNumberLabel.setVisibility(View.VISIBLE)
                }
                if (isRead) {
                    tag.nameLabel!!.setText(contactInfo.name)
                    tag.nameLabel.setTextColor(this.context.getColor(R.color.TEXT_COLOR_PRIMARY))
                    tag.nameLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    tag.nameLabel.setContentDescription(this.context.getString(
                        R.string.phone_voicemail_tab_message_from_contdesc, contactInfo.name))
                } else {
                    tag.nameLabel!!.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.unread_message_icon, 0, 0, 0)
                    tag.nameLabel.setTextColor(this.context.getColor(R.color.BRAND_ICON_TINT))
                    tag.nameLabel.setText(HtmlUtils.fromHtml("<b>" + contactInfo.name + "</b>"))
                    tag.nameLabel.setContentDescription(this.context.getString(
                        R.string.phone_voicemail_tab_unheard_message_from_contdesc, contactInfo.name))
                }
                val canMeet = contactInfo.canMeet
                // The overflow listener is built with this row's body, transcript, short date,
                // message id and the analytics parameters read from the cursor.
                tag.dropdownMoreButton!!.setOnClickListener(VoicemailMoreMenu(
                    this, tag, contactInfo, isPrivate, isVideo, canMeet, messageId, view,
                    messageBody, transcript, time, analyticsParams))
                tag.dropdownMoreButton.setTag(tag)
                tag.dropdownMoreButton.setContentDescription(this.context.getString(
                    R.string.phone_expanded_more_btn_contdesc, contactInfo.name))
                val presence = contactInfo.presence
                // Without presence data the indicator is INVISIBLE rather than GONE, so it keeps
                // its layout space.
                if (presence != null) {
                    tag.presenceIndicator!!.setVisibility(View.VISIBLE)
                    tag.presenceIndicator.setImageLevel(presence.level)
                } else {
                    tag.presenceIndicator!!.setVisibility(View.INVISIBLE)
                }
                // Same first-match chat choice as the fax branch, plus content descriptions that
                // name the sender.
                val canChat = presence != null && presence.isImCapable()
                tag.dropdownChatButton!!.setVisibility(View.VISIBLE)
                if (chatSettings.isImEnabled() && canChat) {
                    tag.dropdownChatText?.setText(R.string.call_history_item_chat)
                    tag.dropdownChatButton.setContentDescription(this.context.getString(
                        R.string.phone_expanded_chat_btn_contdesc, contactInfo.name))
                    tag.dropdownChatImage?.setImageResource(R.drawable.message_chat)
                    tag.dropdownChatButton.setOnClickListener(ChatClickListener(this, contactInfo))
                    tag.dropdownChatButton.setTag(tag)
                } else if (!chatSettings.isSmsIntegrated() && smsHelper.canSendSms(contactInfo.number)) {
                    tag.dropdownChatText?.setText(R.string.call_history_item_sms)
                    tag.dropdownChatButton.setContentDescription(this.context.getString(
                        R.string.phone_expanded_sms_btn_contdesc, contactInfo.name))
                    tag.dropdownChatImage?.setImageResource(R.drawable.message_sms)
                    tag.dropdownChatButton.setOnClickListener(ContactSmsClickListener(this, contactInfo))
                    tag.dropdownChatButton.setTag(tag)
                } else if (chatSettings.isSmsIntegrated() && canChat) {
                    tag.dropdownChatText?.setText(R.string.call_history_item_chat)
                    tag.dropdownChatButton.setContentDescription(this.context.getString(
                        R.string.phone_expanded_chat_btn_contdesc, contactInfo.name))
                    tag.dropdownChatImage?.setImageResource(R.drawable.message_chat)
                    tag.dropdownChatButton.setOnClickListener(ChatClickListener(this, contactInfo))
                    tag.dropdownChatButton.setTag(tag)
                } else if (chatSettings.isSmsIntegrated() && !canChat) {
                    tag.dropdownChatText?.setText(R.string.call_history_item_sms)
                    tag.dropdownChatButton.setContentDescription(this.context.getString(
                        R.string.phone_expanded_sms_btn_contdesc, contactInfo.name))
                    tag.dropdownChatImage?.setImageResource(R.drawable.message_sms)
                    tag.dropdownChatButton.setOnClickListener(ContactSmsClickListener(this, contactInfo))
                    tag.dropdownChatButton.setTag(tag)
                } else {
                    tag.dropdownChatButton.setOnClickListener(null)
                    tag.dropdownChatButton.setVisibility(View.GONE)
                }
                // A roster match switches the button to chat after the choice above, but leaves
                // its visibility and Tag as they were set.
                if (messageFilter.isOnRoster(uri)) {
                    tag.dropdownChatText?.setText(R.string.call_history_item_chat)
                    tag.dropdownChatButton.setContentDescription(this.context.getString(
                        R.string.phone_expanded_chat_btn_contdesc, contactInfo.name))
                    tag.dropdownChatImage?.setImageResource(R.drawable.message_chat)
                    tag.dropdownChatButton.setOnClickListener(ChatClickListener(this, contactInfo))
                }
                if (meetingHelper.canChat() && canMeet) {
                    tag.dropdownMeetingButton!!.setOnClickListener(MeetingClickListener(this, contactInfo))
                    tag.dropdownMeetingButton.setVisibility(View.VISIBLE)
                    tag.dropdownMeetingButton.setTag(tag)
                    tag.dropdownMeetingButton.setContentDescription(this.context.getString(
                        R.string.phone_expanded_meeting_btn_contdesc, contactInfo.name))
                } else {
                    tag.dropdownMeetingButton!!.setVisibility(View.GONE)
                    tag.dropdownMeetingButton.setTag(tag)
                }
                // Without a number the call button is disabled and drawn at 40% opacity; its
                // listener is still attached.
                tag.dropdownCallButton!!.setOnClickListener(CallClickListener(this, contactInfo))
                tag.dropdownCallButton.setEnabled(contactInfo.number != null)
                tag.dropdownCallButton.setAlpha(if (contactInfo.number != null) 1.0f else 0.4f)
                tag.dropdownCallButton.setContentDescription(this.context.getString(
                    R.string.phone_expanded_call_btn_contdesc, contactInfo.name))
                tag.contactInitials!!.setText(ContactRepository.getInitials(contactInfo.name))
                if (tag.playButton!!.getVisibility() == View.VISIBLE) {
                    tag.timeLabel!!.setText(time)
                } else {
                    tag.timeLabel!!.setText(fullTime)
                }
                // The photo is looked up through the contact found for the number; a null contact
                // id is passed on when no contact matches.
                tag.contactPhoto?.let { ContactIdPhotoLoader.load(uriProvider.findContact(contactInfo.number)?.contactId, it, false) }
                // Notice texts, meaning any status other than 1, are shown in italic; linkify
                // makes links in the text clickable.
                if (transcript != null && transcriptStatus != 0) {
                    tag.messageLabel!!.setVisibility(View.VISIBLE)
                    tag.messageLabel.setTypeface(null, if (transcriptStatus != 1) Typeface.ITALIC else Typeface.NORMAL)
                    tag.messageLabel.setText(transcript)
                    TextLinkUtils.linkify(this.context, tag.messageLabel)
                } else {
                    tag.messageLabel!!.setVisibility(View.GONE)
                }
                if (isPrivate && isUrgent) {
                    tag.urgentPrivateIcon!!.setVisibility(View.VISIBLE)
                    tag.privateIcon!!.setVisibility(View.GONE)
                    tag.urgentIcon!!.setVisibility(View.GONE)
                } else {
                    tag.urgentPrivateIcon!!.setVisibility(View.GONE)
                    tag.privateIcon!!.setVisibility(if (isPrivate) View.VISIBLE else View.GONE)
                    tag.urgentIcon!!.setVisibility(if (isUrgent) View.VISIBLE else View.GONE)
                }
                tag.videoIcon!!.setVisibility(if (isVideo) View.VISIBLE else View.GONE)
                tag.playButton.setTag(R.id.tag_message_id, view.getTag(R.id.tag_message_id))
                tag.playButton.setTag(R.id.tag_play_pressed_id, true)
                tag.position = getCursor().getPosition()
                // Same expanded-row handling as the fax branch, using the voicemail expandable
                // container.
                if (tag.position == expandedPosition) {
                    if (!suppressUpdates) {
                        tag.expandableContainer!!.setVisibility(View.VISIBLE)
                        tag.playButton.setVisibility(View.GONE)
                        tag.timeLabel.setText(fullTime)
                    }
                    expandedContainer = tag.expandableContainer
                    expandedMessageView = tag.playButton
                    expandedNameLabel = tag.contactInitials
                } else if (!suppressUpdates) {
                    tag.expandableContainer!!.setVisibility(View.GONE)
                    tag.playButton.setVisibility(View.VISIBLE)
                    tag.timeLabel.setText(time)
                }
                val cellListener = CellClickListener(this, tag, time, messageId, fullTime)
                view.setOnClickListener(cellListener)
                // Seek bar range is 0 to 10000; bindPlayer and formatDuration both scale against
                // this maximum.
                tag.seekBar!!.setMax(10000)
                val seekListener = SeekListener(this, messageBody, messageId, tag, contactInfo.name, duration)
                tag.detailsButtonPausePlay?.setOnClickListener(seekListener)
                // The row's play button runs the cell listener, which expands the row, together
                // with the seek listener, which plays.
                tag.playButton.setOnClickListener(ExpandAndPlayClickListener(cellListener, view, seekListener))
                tag.speakerButton?.setOnClickListener(SpeakerClickListener(this, tag))
                // The speaker button's highlight follows the stored preference, not the current
                // audio route.
                AvatarLoader.setSelected(tag.speakerButton, isSpeakerOn())
                // Only videomail rows show the start button, which is wired to
                // ReminderClickListener with this row's id and read state.
                if (isVideo) {
                    tag.startVideomail!!.setVisibility(View.VISIBLE)
                    tag.startVideomail.setOnClickListener(ReminderClickListener(this, messageId, isRead))
                } else {
                    tag.startVideomail!!.setVisibility(View.GONE)
                }
            }
        }
    }

    /** Forward the message to any other app, including email and SMS apps. */
    fun forwardMessage(
        messageBody: Downloader?,
        photoUri: Uri?,
        transcript: String?,
        time: String,
        name: String,
        analyticsParams: ParamsMap
    ) {
        // Forwarding needs the local file; until the body is downloaded the user gets a toast and
        // nothing else happens.
        val fileUri: Uri?
        if (messageBody != null && messageBody.isDownloaded) {
            fileUri = FileProvider.getUriForFile(context, "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.fp", messageBody.file)
        } else {
            toaster.showToastById(R.string.wait_for_message_to_download)
            fileUri = null
        }
        if (fileUri != null) {
            // Attachments are ordered photo first, then the message file.
            val uris = if (photoUri != null) arrayOf(photoUri, fileUri) else arrayOf(fileUri)
            // Videomail (4) when there is a photo, otherwise voicemail (0)
            val messageType = if (photoUri != null) 4 else 0
            val title = forwarder.context.getString(R.string.details_popup_menu_forward_via)
            val smsIntent = forwarder.smsIntents.createSmsIntent("")
            // An SMS option is offered only when a transcript exists and the SMS intent could be
            // built; the transcript becomes the SMS body.
            var smsHandlers: List<ResolveInfo> = emptyList()
            if (transcript != null && smsIntent != null) {
                smsIntent.putExtra("sms_body", transcript)
                smsHandlers = forwarder.smsIntents.queryHandlers(smsIntent)
            }
            val packageManager = forwarder.context.getPackageManager()
            val shareTargets = ShareTargets.queryTargets(packageManager)
            // With no share targets and no SMS handlers there is nowhere to send, so an
            // information dialog is shown instead.
            if (shareTargets.isEmpty() && smsHandlers.isEmpty()) {
                InfoDialog.show(
                    forwarder.context,
                    forwarder.context.getString(R.string.details_forward_no_app_title),
                    forwarder.context.getString(R.string.details_forward_no_app_message)
                )
            } else {
                val shareIntent = Intent(Intent.ACTION_SEND_MULTIPLE)
                // messageType is only ever 0 or 4 here; the chosen subject pattern receives the
                // sender name through MessageFormat.
                val subject: String? = when (messageType) {
                    0 -> MessageFormat.format(
                        forwarder.context.getString(R.string.voicemail_forward_email_subject), name)
                    2 -> MessageFormat.format(
                        forwarder.context.getString(R.string.fax_forward_email_subject), name)
                    3 -> MessageFormat.format(
                        forwarder.context.getString(R.string.missed_reminder_forward_email_subject), time)
                    4 -> MessageFormat.format(
                        forwarder.context.getString(R.string.videomail_forward_email_subject), name)
                    else -> null
                }
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(listOf(*uris)))
                if (transcript != null) {
                    shareIntent.putExtra(Intent.EXTRA_TEXT, transcript)
                }
                // The dialog offers the share apps and, when an SMS intent exists, the SMS
                // handlers, and is given the VM forward label and the row's analytics parameters.
                val appsOption = ShareIntentRequest.AddressesRequest(shareIntent, shareTargets, ArrayList())
                val smsOption = if (smsIntent != null) ShareIntentRequest.NumberMapRequest(smsIntent, smsHandlers, HashMap()) else null
                ContactActionDialog(forwarder.context, title, appsOption, smsOption, "VM forward", analyticsParams).show()
            }
        }
    }

    /**
     * The cursor must be an AugmentedCursor whose current value is a non-null pair: a plain cursor
     * fails the cast and a missing value throws. The generic cast is unchecked, so a pair of other
     * types fails only when first or second is used.
     */
    fun getAugmentData(cursor: Cursor?): AugmentData {
        @Suppress("UNCHECKED_CAST")
        val pair = (cursor as AugmentedCursor<Pair<SenderDetails, Downloader?>>).value!!
        val contactInfo = pair.first
        return AugmentData(contactInfo, pair.second)
    }

    /**
     * While seeking, the time comes from the seek bar: progress 5000 gives percent 50, and with a
     * 60000 ms media duration 50 * 60000 / 1000 / 100 = 30 s; an unprepared player gives 0.
     * Otherwise the player position is used. The result is truncated and capped at
     * currentDuration, so 31.9 s on a 30 s message shows 30.
     */
    fun formatDuration(player: VoicemailPlayer, seekBar: SeekBar?, currentDuration: Int): String {
        val durationInSecs: Float
        if (seeking) {
            val percent = seekBar!!.getProgress().toFloat() / 100
            durationInSecs = if (player.isPrepared) {
                percent * player.mediaPlayer!!.getDuration() / 1000f / 100f
            } else {
                0f
            }
        } else {
            durationInSecs = player.currentPositionMs() / 1000f
        }

        val truncated = durationInSecs.toInt()
        val durationSecs = if (truncated <= currentDuration) truncated else currentDuration

        return timeFormatter.formatDuration(durationSecs)
    }

    fun getStringById(id: Int): String = context.getString(id)

    /**
     * Reads the preference that toggleSpeaker writes, defaulting to false when unset.
     */
    fun isSpeakerOn(): Boolean {
        return AccountTypes.getBoolean("use speaker for messages", false)
    }

    /**
     * Chooses the layout by content type; an unknown type leaves an empty View whose Tag fields
     * are all null. Layouts are inflated without a parent, and the report, fax and reminder labels
     * are looked up only in their own layouts.
     */
    override fun newView(context: Context, cursor: Cursor, parent: ViewGroup): View {
        val inflater = context.getSystemService(LayoutInflater::class.java)!!
        var view = View(context)
        var repText: TextView? = null
        var pagesLabel: TextView? = null
        var numberLabel: TextView? = null
        var dateLabel: TextView? = null
        var reminderLabel: TextView? = null

        when (cursor.getInt(ContactValuesReader.CONTENT_TYPE)) {
            0, 4 -> {
                view = inflater.inflate(R.layout.voicemail, null)
            }
            1 -> {
                view = inflater.inflate(R.layout.report, null)
                repText = view.findViewById<TextView>(R.id.delivery_report_text)
            }
            2 -> {
                view = inflater.inflate(R.layout.fax, null)
                pagesLabel = view.findViewById<TextView>(R.id.pages_label)
                numberLabel = view.findViewById<TextView>(R.id.number_label)
            }
            3 -> {
                view = inflater.inflate(R.layout.reminder, null)
                dateLabel = view.findViewById<TextView>(R.id.date_label)
                reminderLabel = view.findViewById<TextView>(R.id.reminder_label)
            }
        }

        val tag = Tag(
            playButton = view.findViewById<ImageView>(R.id.playbutton),
            speakerButton = view.findViewById<ImageView>(R.id.voicemailPlaybackSpeakerButton),
            durationLabel = view.findViewById<TextView>(R.id.voicemailPlaybackProgressCounter),
            nameLabel = view.findViewById<TextView>(R.id.name_label),
            reportLabel = repText,
            timeLabel = view.findViewById<TextView>(R.id.time_label),
            typeOrNumberLabel = view.findViewById<TextView>(R.id.type_or_number_label),
            messageLabel = view.findViewById<TextView>(R.id.message_label),
            urgentPrivateIcon = view.findViewById<ImageView>(R.id.private_urgent_icon_img),
            privateIcon = view.findViewById<ImageView>(R.id.private_icon_img),
            urgentIcon = view.findViewById<ImageView>(R.id.urgent_icon_img),
            videoIcon = view.findViewById<ImageView>(R.id.video_icon_img),
            contactPhoto = view.findViewById<ImageView>(R.id.faxes_contact_picture),
            contactInitials = view.findViewById<TextView>(R.id.faxes_item_initials),
            presenceIndicator = view.findViewById<ImageView>(R.id.faxes_presence_indicator),
            downloadingProgress = view.findViewById<ProgressBar>(R.id.downloading_progress),
            pagesLabel = pagesLabel, numberLabel = numberLabel, dateLabel = dateLabel, reminderLabel = reminderLabel,
            expandableContainer = view.findViewById<LinearLayout>(R.id.voicemail_expandable_container),
            startVideomail = view.findViewById<Button>(R.id.start_videomail),
            seekBar = view.findViewById<SeekBar>(R.id.voicemailPlaybackSeekbar),
            detailsButtonPausePlay = view.findViewById<ImageView>(R.id.voicemailPlaybackPausePlayButton),
            dropdownCallButton = view.findViewById<View>(R.id.call_log_dropdown_call_button),
            dropdownMeetingButton = view.findViewById<View>(R.id.call_log_dropdown_meeting_button),
            dropdownChatButton = view.findViewById<View>(R.id.call_log_dropdown_chat_button),
            dropdownChatText = view.findViewById<TextView>(R.id.call_log_dropdown_chat_text),
            dropdownChatImage = view.findViewById<ImageView>(R.id.call_log_dropdown_chat_image),
            dropdownMoreButton = view.findViewById<View>(R.id.voicemail_dropdown_more_button),
            dropdownViewButton = view.findViewById<View>(R.id.call_log_dropdown_view_button),
            faxExpandableContainer = view.findViewById<View>(R.id.fax_expandable_container),
            faxOpenButton = view.findViewById<Button>(R.id.fax_open_button),
            position = 0
        )
        // bindView and the click listeners cast view.tag back to this Tag.
        view.setTag(tag)

        return view
    }

    /**
     * The content type is used directly as the view type, so it must stay within 0 to 4 to match
     * getViewTypeCount; rows are then recycled only between items of the same type.
     */
    override fun getItemViewType(position: Int): Int {
        return (getItem(position) as Cursor).getInt(ContactValuesReader.CONTENT_TYPE)
    }

    override fun getViewTypeCount() = 5

    /**
     * downloading is true when the fax was just fetched, which is reported as Cached false; a fax
     * opened from local storage reports Cached true.
     */
    fun recordReport(downloading: Boolean, isRead: Boolean) {
        val params = ParamsMap()
        val messageType = if (isTrash) "Deleted" else "Normal"
        val readStatus = if (isRead) "Read" else "Unread"

        // Add details about the report to the analytics
        params.put("Type", "Voicemail")
        params.put("DeletedStatus", messageType)
        params.put("ReadStatus", readStatus)
        params.put("Cached", !downloading)

        // Send the event
        val tracker = get<AnalyticsTracker>()
        tracker.dispatch("VM view fax", params, null, true)
    }

    /**
     * When paused was set through setPaused, this call only arms resumePending so that the
     * matching resume is skipped. Otherwise the active player's state is saved, playback stops,
     * audio focus and the wake lock are released, and the player's callback is detached.
     */
    override fun pause() {
        if (paused) {
            // Skip the next resume
            resumePending = true
            return
        }

        val player = messagePlayer
        if (player != null) {
            pendingPlayback = player.saveState()
            player.pause()
            releaseAudio()
            player.playbackCallback = VoicemailPlayer.NO_CALLBACK
            currentTag!!.playButton!!.setImageResource(R.drawable.pause_button)
            currentTag!!.playButton!!.setContentDescription(context.getString(
                    R.string.voicemail_pause_button_contdesc, currentTitle))

            currentTag!!.detailsButtonPausePlay!!.setImageResource(R.drawable.pause_button)
            currentTag!!.detailsButtonPausePlay!!.setContentDescription(context.getString(
                    R.string.voicemail_pause_button_contdesc, currentTitle))
        }
    }

    /**
     * Release the audio focus and the wake lock, so other applications can play media
     */
    fun releaseAudio() {
        // Reset back to loudspeaker being off.
        audioManager.setSpeakerphoneOn(false)
        // Volume keys return to controlling the default stream.
        context.setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE)
        audioManager.abandonAudioFocus(audioFocusListener)
        // The wake lock is released, and the proximity helper with it, only when a lock is
        // actually held.
        val lock = wakeLock
        if (lock != null) {
            lock.release()
            wakeLock = null
            wakeController.releaseLock(true, false)
        }
    }

    /**
     * Held to the ear, playback goes to the earpiece; otherwise the speaker follows the stored
     * preference.
     */
    override fun onProximityChanged(locked: Boolean) {
        audioManager.setSpeakerphoneOn(!locked && isSpeakerOn())
    }

    /**
     * Only stores the flag; pause reads it.
     */
    override fun setPaused(paused: Boolean) {
        this.paused = paused
    }

    /**
     * Consumes a skip armed by pause. Otherwise it replays the saved state with askedToPlay set,
     * rebinds the current row through bindPlayer, which does nothing when no player was saved, and
     * marks the current message read.
     */
    override fun resume() {
        if (resumePending) {
            resumePending = false
            return
        }
        val playback = pendingPlayback
        // Replay needs both a saved state and a player, and the saved state is cleared afterwards.
        if (playback != null && messagePlayer != null) {
            playback.askedToPlay = true
            messagePlayer?.play(pendingPlayback, pendingCallback)
            pendingPlayback = null
        }

        // Update the views for the current message player
        bindPlayer(currentTag, currentTitle, messagePlayer, currentPosition, currentMessageBody,
                currentMessageId, pendingCallback)

        // currentMessageId stays 0 until a player has been active.
        messageList?.markMessageRead(if (isTrash) 2 else 1, currentMessageId, false)
    }

    /**
     * Supplies the global Koin container to the inject and get calls in this class.
     */
    override fun getKoin(): Koin = GlobalContext.get()

    /**
     * Looks up the fax by id, asserted non-null, and resets it; attaches a progress listener when
     * the fax is not yet stored; marks the message read and returns the fax. The progress views
     * must be non-null whenever the fax is not downloaded.
     */
    fun fetchMessage(
        messageId: Long,
        downloadingProgress: ProgressBar?,
        playButton: ImageView?,
        isRead: Boolean
    ): FaxMessage {
        val fax = messageList!!.getFax(messageId)!!

        fax.reset()

        // Set the listener for the duration of the download to update the UI
        if (!fax.isDownloaded) {
            fax.setListener(DownloadProgressListener(
                downloadingProgress!!, playButton!!,
                messageId, isRead
            ))

            // If the gate check fails, the row goes straight back to its idle look.
            if (!FeatureGate.Mode.EAS.check(R.string.error_toast_preamble_download)) {
                downloadingProgress.setVisibility(View.GONE)
                playButton.setVisibility(View.VISIBLE)
            }
        }

        messageList?.markMessageRead(if (isTrash) 2 else 1, messageId, true)

        return fax
    }

    /** Updates the fax row while a fax downloads and opens it once complete. */
    inner class DownloadProgressListener(
        val downloadingProgress: ProgressBar,
        val playButton: ImageView, val messageId: Long, val isRead: Boolean
    ) : ProgressListener {

        /**
         * Each callback posts its view changes through runOnUiThread on the activity.
         */
        override fun onError() {
            context.runOnUiThread(
                object : Runnable {
                    override fun run() {
                        // Show error
                        toaster.showToastById(R.string.fax_details_download_error)
                        downloadingProgress.setVisibility(View.GONE)
                        playButton.setVisibility(View.VISIBLE)
                    }
                }
            )
        }

        /**
         * Shows the spinner in place of the button on every progress report; cur and total are not
         * used, and false is returned every time.
         */
        override fun onProgress(cur: Long, total: Long): Boolean {
            context.runOnUiThread(
                object : Runnable {
                    override fun run() {
                        // Show download progress spinner
                        downloadingProgress.setVisibility(View.VISIBLE)
                        playButton.setVisibility(View.INVISIBLE)
                    }
                }
            )
            return false
        }

        /**
         * Looks the fax up again by id and opens it with justDownloaded true, so its analytics
         * report Cached false.
         */
        override fun onComplete() {
            context.runOnUiThread(
                object : Runnable {
                    override fun run() {
                        // Show as downloaded
                        downloadingProgress.setVisibility(View.GONE)
                        playButton.setVisibility(View.VISIBLE)
                        val fax = messageList!!.getFax(messageId)!!
                        openFax(
                            fax,
                            downloadingProgress,
                            playButton,
                            messageId,
                            true,
                            isRead
                        )
                    }
                }
            )
        }
    }

    /**
     * Binds a reminder row with the same expand and playback wiring as voicemail rows, but its row
     * click listener is built inline here.
     */
    fun bindReminder(view: View, cursor: Cursor) {
        val tag = view.tag as Tag

        val date = timeFormatter.formatDateOnly(cursor.getLong(ContactValuesReader.DATE))
        val isRead = cursor.getInt(ContactValuesReader.READ) == 1
        val messageId = cursor.getLong(cursor.getColumnIndex("_id"))

        val msg = getAugmentData(cursor)
        val contactInfo = msg.contactInfo
        val messageBody: Downloader? = msg.messageBody
        val duration = cursor.getInt(ContactValuesReader.DURATION)

        // Read reminders use plain text and no icon; unread ones get bold italic text, the brand
        // tint and the unread icon.
        if (isRead) {
            // message has been read, update UI
            tag.reminderLabel!!.setText(getStringById(R.string.reminder_label))
            tag.reminderLabel.setTextColor(context.getColor(R.color.TEXT_COLOR_PRIMARY))
            tag.reminderLabel.setCompoundDrawablesWithIntrinsicBounds(
                0, 0, 0, 0)
        } else {
            // message has NOT been read, update UI
            tag.reminderLabel!!.setText(HtmlUtils.fromHtml("<i><b>"
                + getStringById(R.string.reminder_label) + "</b></i>"))
            tag.reminderLabel.setTextColor(context.getColor(R.color.BRAND_ICON_TINT))
            tag.reminderLabel.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.unread_message_icon, 0, 0, 0)
        }

        tag.dateLabel!!.setText(date)
        // Initials are taken from the reminder label's text, not from a contact name.
        tag.contactInitials!!.setText(
            ContactRepository.getInitials(tag.reminderLabel.text.toString()))
        tag.playButton!!.setTag(R.id.tag_message_id, view.getTag(R.id.tag_message_id))
        tag.playButton.setTag(R.id.tag_play_pressed_id, true)

        tag.position = getCursor().getPosition()
        if (tag.position == expandedPosition) {
            if (!suppressUpdates) {
                tag.expandableContainer!!.setVisibility(View.VISIBLE)
                tag.playButton.setVisibility(View.GONE)
            }
            expandedContainer = tag.expandableContainer
            expandedMessageView = tag.playButton
            expandedNameLabel = tag.contactInitials
        } else if (!suppressUpdates) {
            tag.expandableContainer!!.setVisibility(View.GONE)
            tag.playButton.setVisibility(View.VISIBLE)
        }

        // Expands the clicked item, collapsing any other expanded item, or collapses it
        val voicemailClickListener: View.OnClickListener = object : View.OnClickListener {
            // Clicking the expanded row slides it closed and clears the expanded state; clicking
            // another row first collapses the previous one, then slides the clicked one open,
            // marks it read and records it as expanded.
            override fun onClick(v: View) {
                val clickedTag = v.tag as Tag
                if (clickedTag.position == expandedPosition) {
                    // If the position clicked is the currently selected one, close it
                    val container = clickedTag.expandableContainer
                    // The container slides out only if it is visible; the expanded state is
                    // cleared either way.
                    if (container != null && container.getVisibility() == View.VISIBLE) {
                        AvatarLoader.slideOut(container, slideListener)
                        clickedTag.playButton?.setVisibility(View.VISIBLE)
                        clickedTag.contactInitials?.setContentDescription(
                            getStringFrom(R.string.phone_collapsed_cell_contdesc))
                    }
                    expandedPosition = -1
                    expandedContainer = null
                    expandedMessageView = null
                } else {
                    val previous = expandedContainer
                    if (previous != null && previous.getVisibility() == View.VISIBLE) {
                        expandedContainer?.let { AvatarLoader.slideOut(it, slideListener) }
                        expandedNameLabel?.setContentDescription(context.getString(R.string.phone_collapsed_cell_contdesc))
                        expandedMessageView?.setVisibility(View.VISIBLE)
                    }
                    val container = clickedTag.expandableContainer
                    // A container that is already visible is left alone and not recorded as
                    // expanded.
                    if (container != null && container.getVisibility() != View.VISIBLE) {
                        // If the view is not expanded, expands
                        AvatarLoader.slideIn(container, slideListener)
                        host.markRead(messageId)
                        clickedTag.playButton?.setVisibility(View.GONE)
                        expandedPosition = clickedTag.position
                        expandedMessageView = clickedTag.playButton
                        clickedTag.contactInitials?.setContentDescription(
                            context.getString(R.string.phone_expanded_cell_contdesc))
                        expandedContainer = clickedTag.expandableContainer
                        expandedNameLabel = clickedTag.contactInitials
                    }
                }
            }
        }

        view.setOnClickListener(voicemailClickListener)

        // Same 0 to 10000 range as voicemail rows.
        tag.seekBar!!.setMax(10000)
        val currentVoicemailName = contactInfo.name
        val seekListener = SeekListener(
            this, messageBody,
            messageId, tag,
            currentVoicemailName,
            duration)
        tag.detailsButtonPausePlay?.setOnClickListener(seekListener)

        tag.playButton.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The row view is passed rather than the button, because the expand listener
                    // reads its Tag from the view it receives.
                    voicemailClickListener.onClick(view)
                    seekListener.onClick(v)
                }
            })

        tag.speakerButton?.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Store current tag so the button can be used when seekBar changes
                    currentTag = tag
                    toggleSpeaker(v as ImageView)
                }
            })

        AvatarLoader.setSelected(tag.speakerButton, isSpeakerOn())

        // Reminder rows never show the videomail start button.
        tag.startVideomail!!.setVisibility(View.GONE)
    }

    companion object {
        /**
         * Shared logger for user actions such as opening a message and toggling the speaker.
         */
        @JvmField val LOG = TaggedLogger(MessageCursorAdapter::class.java)
    }
}
