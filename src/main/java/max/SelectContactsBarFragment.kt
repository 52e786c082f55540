/*
 * Keeps a bar of chosen chat recipients. The fragment holds an ordered set of ImRecipient objects
 * and draws each one as a tappable image chip inside a ContactsEntryTextView. Typed text is parsed
 * into recipients, and each one is resolved by a contact lookup whose ContactLookupResult callback
 * rewrites, removes and re-adds entries before the chips are redrawn. On view creation the
 * selection comes back from the saved-instance bundle or from AccountSettings. It is written to
 * AccountTypes on pause and replaced wholesale by the picker activity's result. Subclasses decide
 * eligibility and react to changes through the abstract hooks.
 */
package max

import android.app.Activity
import android.content.Intent
import android.database.ContentObserver
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.ActionMode
import android.view.Gravity
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.cursoradapter.widget.CursorAdapter
import androidx.lifecycle.lifecycleScope
import com.cysadex.im.frontend.ContactsEntryTextView
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.koin.core.component.inject
import java.util.Arrays
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Base fragment that contains the recipient entry bar.
 */
abstract class SelectContactsBarFragment : BaseServiceFragment(), ChatsLifecycleListener {

    companion object {
        internal val LOG = TaggedLogger(SelectContactsBarFragment::class.java)
    }

    /**
     * Read in onViewCreated to fetch the stored recipients under preferenceName when there is no
     * saved-instance bundle.
     */
    protected val accountSettings: AccountSettings by inject()

    /**
     * Assigned in onViewCreated, so any member that touches it before the view exists throws.
     */
    lateinit var contactsEntryView: ContactsEntryTextView
    private val callerNameFormatter: PhoneNumberFormatter by inject()

    lateinit var imSystem: ConversationRepository

    /**
     * True between onResume and onPause. The focus-loss listener commits typed text only while
     * this is set.
     */
    private var resumed = false
    /**
     * Built in onCreate to run onContactsUpdated on the main looper. It is unregistered and nulled
     * in onDestroy.
     */
    protected var contactsObserver: ContentObserver? = null

    private lateinit var contactsChangeReceiver: ContactsChangeReceiver
    /**
     * Controls what the next render keeps. When true, refreshRecipientSpans keeps any typed text
     * after the last chip. When false (set by addRecipient and onCreate), that text is dropped.
     * The lookup callback also re-renders a duplicate only while this is false.
     */
    private var entryDirty = false

    /**
     * Insertion order is chip order, and equal entries are stored once. onContactsUpdated replaces
     * the whole set, so a reference held elsewhere can go stale.
     */
    var recipients: LinkedHashSet<ImRecipient> = LinkedHashSet()
    /**
     * Splits parsed recipients in parseRecipients into those that get looked up and those reported
     * as unresolved.
     */
    abstract fun isEligible(recipient: ImRecipient): Boolean
    /**
     * Passed to the RecipientTextWatcher built in onViewCreated.
     */
    abstract fun onRecipientChanged(recipient: ImRecipient)
    /**
     * Called at the end of every render that has an activity.
     */
    abstract fun onRecipientsUpdated()
    /**
     * Receives typed recipients that failed isEligible, or lookups with updateUi that found no
     * contact.
     */
    abstract fun onUnresolvedRecipients(recipients: List<ImRecipient>)

    /**
     * When true, losing focus neither clears the highlight nor commits typed text.
     */
    internal var suppressFocusCommit: Boolean = false

    /** Cleared by a subclass once the selection may take no further recipients. */
    protected var allowMultiple: Boolean = true

    /**
     * Redraws the chip that SpanComparator orders last, in highlighted or normal style. A call
     * that unhighlights does nothing unless that chip is currently highlighted. The chip's
     * RecipientImageSpan is swapped for a new image over the same character range, using the
     * chip's own label text.
     */
    internal fun highlightLastRecipient(highlighted: Boolean) {
        if (highlighted || contactsEntryView.lastHighlighted) {
            contactsEntryView.lastHighlighted = highlighted
            var s = SpannableStringBuilder(
                contactsEntryView.text
            )
            var spans = s.getSpans(
                0,
                s.length,
                RecipientImageSpan::class.java
            )
            Arrays.sort(
                spans,
                SpanComparator(s)
            )
            if (spans.isNotEmpty()) {
                var span = spans[spans.size - 1]
                var start = s.getSpanStart(span)
                var end = s.getSpanEnd(span)
                s.removeSpan(span)
                var string = contactsEntryView.text.toString().substring(start, end)
                var view = createRecipientView(string, highlighted)
                var image = measureDrawable(view)
                image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight())
                s.setSpan(RecipientImageSpan(image), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // setText replaces the whole content, so the cursor is moved back to the end
                // afterwards.
                contactsEntryView.setText(s.append(" "))
                contactsEntryView.setSelection(contactsEntryView.text.length)
            }
        }
    }

    fun removeRecipient(recipient: ImRecipient) {
        // The bar is redrawn only when the set actually held the recipient. Removing an absent one
        // just logs.
        val removed=recipients.remove(recipient)
        LOG.info("removeRecipient $recipient $removed")
        if (removed) {
            refreshRecipientSpans()
        }
    }

    /**
     * Null turns off storage. saveRecipients only logs, and onViewCreated restores nothing from
     * settings.
     */
    open val preferenceName: String?
        get() = null

    private fun saveRecipients() {
        val pref = preferenceName
        if (pref != null) {
            if (recipients.isNotEmpty()) {
                // Each recipient becomes an object with keys name, im, sms and group. One whose
                // conversion throws JSONException is logged and left out of the stored array.
                val recipientsJson = recipients.map { recipient ->
                    try {
                        JSONObject().apply {
                            put("name", recipient.contactName)
                            put("im", recipient.jid)
                            put("sms", recipient.isPhoneNumber)
                            put("group", recipient.isNumericId)
                        }
                    } catch (e: JSONException) {
                        LOG.error("Failed to convert recipient ${recipient.jid} to JSON")
                        null
                    }
                }.filterNotNull()

                val jsonArray = JSONArray()
                for (json in recipientsJson) {
                    jsonArray.put(json)
                }
                AccountTypes.putString(pref, jsonArray.toString())
            } else {
                // An empty selection deletes the stored key rather than storing an empty array.
                AccountTypes.remove(pref)
            }
        } else {
            LOG.info("No preference name set - not storing recipients")
        }
    }

    private fun unregisterContactsObserver() {
        // A second call finds the field null and does nothing.
        if (contactsObserver != null) {
            parentActivity.contentResolver.unregisterContentObserver(
                contactsObserver!!
            )
            contactsObserver = null
        }
    }

    /**
     * Rebuilds the entire entry text from the recipients. Each name gets a ClickableSpan that
     * opens ContactContextDialog, plus a RecipientImageSpan chip over the same range. Chips are
     * separated by two spaces, and " \n " follows the last one. For example, Ann and Bob give "Ann
     * Bob \n ", with Ann at 0..3 and Bob at 5..8.
     */
    internal fun refreshRecipientSpans() {
        if (activity != null) {
            // Set up contact spans
            val newText = SpannableStringBuilder()

            for (recipient in recipients) {
                if (newText.isNotEmpty()) {
                    newText.append("  ")
                }
                val start = newText.length
                var name: String? = recipient.displayNameOrDefault
                // Names longer than 30 characters are cut to their first 30 and formatted through
                // the ellipsis string resource. A 40-character name shows 30 characters plus that
                // resource's decoration.
                if (name!!.length > 30) {
                    name = requireActivity().getString(R.string.im_recipient_elipsis, name!!.substring(0, 30))
                }
                newText.append(name)
                newText.setSpan(object: ClickableSpan() {
                    override fun onClick(widget: View) {
                        LOG.logUser("Show context dialog for participant "+recipient)
                        var dialog = ContactContextDialog()
                        // The dialog gets this fragment as its target, and the recipient and its
                        // display name in its arguments.
                        dialog.setTargetFragment(this@SelectContactsBarFragment, 0)

                        var args = Bundle()
                        args.putParcelable("recipient", recipient)
                        args.putString("title", recipient.displayNameOrDefault)
                        dialog.arguments = args

                        dialog.show(fragmentManager!!, "dialog")

                        // Puts the cursor back at the end after a chip tap.
                        contactsEntryView.setSelection(contactsEntryView.text.length)
                    }
                }, start, newText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                // The chip bitmap uses the possibly shortened name, so the image matches the text
                // it covers.
                val view = createRecipientView(name!!, false)
                var image = measureDrawable(view)
                image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight())
                newText.setSpan(RecipientImageSpan(image), start, newText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            if (newText.isNotEmpty()) {
                newText.append(" \n ")
            }

            // Reset to true on each render and cleared only when typed text is carried over past
            // the chips.
            contactsEntryView.canBackspaceLastSpan = true

            var cursorOffset = 0
            var highlight = false

            // When dirty, the text after the last ClickableSpan (as ordered by SpanComparator) is
            // kept, with leading whitespace removed, and appended after the new chips.
            // cursorOffset keeps the cursor's distance from the end. For example, with text length
            // 20 and the cursor at 17, the offset is 3, so in a new 25-character text the cursor
            // lands at 22.
            if (entryDirty) {
                var s = SpannableStringBuilder(contactsEntryView.text)
                var spans = s.getSpans(
                    0,
                    s.length,
                    ClickableSpan::class.java
                )
                Arrays.sort(
                    spans,
                    SpanComparator(s)
                )
                if (spans.isNotEmpty()) {
                    var span = spans[spans.size - 1]
                    var nonRecipient: String = s.toString()
                    nonRecipient = nonRecipient.substring(s.getSpanEnd(span))
                    var pat: Pattern? = Pattern.compile("^\\s+")
                    var mat: Matcher? = pat!!.matcher(nonRecipient)
                    nonRecipient = mat!!.replaceAll("")

                    if (!nonRecipient.isEmpty()) {
                        newText.append(nonRecipient)
                        contactsEntryView.canBackspaceLastSpan = false
                        cursorOffset = contactsEntryView.getText().length - contactsEntryView.selectionStart
                    }
                    // The highlight is carried over only when the last chip was highlighted and
                    // backspaceCount is exactly 1.
                    highlight = contactsEntryView.lastHighlighted && contactsEntryView.backspaceCount == 1
                }
            }
            // Set after the check, so the first render after addRecipient drops typed text and
            // later renders keep it.
            entryDirty = true

            contactsEntryView.setText(newText)

            // An offset of zero or less puts the cursor at the end. A negative position is clamped
            // to 0 below.
            var cursorPos = contactsEntryView.text.length - if (cursorOffset <= 0) 0 else cursorOffset
            contactsEntryView.setSelection(if (cursorPos >= 0) cursorPos else 0)
            // One RecipientMovementMethod is shared through its static instance field and created
            // on the first render that needs it.
            var movementMethod = RecipientMovementMethod.instance
            if (movementMethod == null) {
                movementMethod = RecipientMovementMethod()
                RecipientMovementMethod.instance = movementMethod
            }
            contactsEntryView.movementMethod = movementMethod

            if (highlight) {
                highlightLastRecipient(true)
            }
            onRecipientsUpdated()
        } else {
            // With no activity, nothing is drawn and the set is persisted instead.
            saveRecipients()
        }
    }

    // commit any typed recipients if included and return true for ready to send
    fun commitTypedRecipients(): Boolean {
        // Works on a copy of the text. While chips remain and the trimmed text is not empty, it
        // deletes the range of the first span in SpanComparator order plus one following
        // character. Whatever is left after all chips are gone is the typed text. Returns true
        // when nothing typed remains, otherwise the result of parseRecipients.
        val st = SpannableStringBuilder(contactsEntryView.text)
        while (true) {
            val spn = st.getSpans(
                0,
                st.length,
                ClickableSpan::class.java
            )
            Arrays.sort(
                spn,
                SpanComparator(st)
            )
            if (spn.isNotEmpty()) {
                var entryText: String = st.toString()
                entryText = entryText.substring(0, entryText.length).trim { it <= ' ' }
                if (entryText.isEmpty()) {
                    break
                } else {
                    // The end index is capped at the text length, so a chip that ends the text is
                    // deleted up to its end.
                    st.delete(
                        st.getSpanStart(spn[0]),
                        if (st.getSpanEnd(spn[0]) + 1 <= st.length) st.getSpanEnd(spn[0]) + 1 else st.length
                    )
                }
            } else {
                break
            }
        }

        var entryText: String = st.toString()
        entryText = entryText.substring(0, entryText.length).trim { it <= ' ' }
        if (entryText.isEmpty()) {
            return true
        }

        // Splitting on single spaces turns runs of spaces into empty strings, which
        // parseRecipients skips.
        return parseRecipients(entryText.split(" "))
    }

    open fun addRecipient(recipient: ImRecipient) {
        // entryDirty is cleared first, so the render below discards typed text left after the
        // chips.
        recipients.add(recipient)
        entryDirty = false
        refreshRecipientSpans()
    }

    /** Removes the recipient if it is selected, otherwise adds it. */
    protected fun toggleRecipient(recipient: ImRecipient) {
        if (recipients.contains(recipient)) removeRecipient(recipient) else addRecipient(recipient)
    }

    /** Puts a stored recipient back into the selection if a refresh has dropped it. */
    protected fun selectRecipient(recipient: ImRecipient) {
        if (!recipients.contains(recipient)) addRecipient(recipient)
    }

    /** The picker depends on the current selection, so it is fetched and set again. */
    protected fun refreshPicker() {
        contactsEntryView.setAdapter(contactPickerConfig)
    }

    fun hasSelection(): Boolean = recipients.isNotEmpty()

    fun setRecipients(recipients: List<ImRecipient>?) {
        // A null list simply clears the selection. Either way, onContactsUpdated then re-resolves
        // what remains.
        this.recipients.clear()
        if (recipients != null) {
            this.recipients.addAll(recipients)
        }
        onContactsUpdated()
    }

    /**
     * Something changed the selected contacts. Refresh state, caches etc.
     */
    override fun onContactsUpdated() {
        LOG.info("Handle contact change")
        // Clearing this makes callbacks of lookups already in flight ignore their results, since
        // each one acts only if it can remove its recipient here. The clearing happens even when
        // detached.
        pendingLookups.clear()
        if (activity != null) {
            requireActivity().runOnUiThread {

                val knownRecipients = LinkedHashSet<ImRecipient>()
                val phoneRecipients = LinkedHashSet<ImRecipient>()

                for (recipient in recipients) {
                    if (recipient.isPhoneNumber) {
                        // Phone recipients are rebuilt from the number alone, so any old name is
                        // dropped until their lookup returns.
                        phoneRecipients.add(ImRecipient.fromPhoneNumber(null, recipient.phoneNumber))
                    } else {
                        knownRecipients.add(recipient)
                    }
                }
                // Phone recipients are rebuilt from the number alone and everything else is
                // dropped, so each lookup adds its recipient back with fresh details (to a copy, as
                // the loop below still reads phoneRecipients).
                recipients = LinkedHashSet(phoneRecipients)

                for (recipient in knownRecipients) {
                    // Lookups here run asynchronously with updateUi set, so failures are reported
                    // through onUnresolvedRecipients.
                    doContactLookupAndAddRecipient(recipient, true, false)
                }

                for (recipient in phoneRecipients) {
                    doContactLookupAndAddRecipient(recipient, true, false)
                }
            }
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        LOG.logLifecycle("onAttach: $activity")

        // A new instance is created on every attach.
        imSystem = JidCodecFactory.create()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        contactsObserver = object : ContentObserver(Handler(Looper.getMainLooper())) {
            override fun onChange(selfChange: Boolean) {
                onContactsUpdated()
            }
        }
        contactsChangeReceiver = ContactsChangeReceiver(this, 30L).also { it.register() }
        // The fragment instance is kept across configuration changes, so recipients and
        // pendingLookups carry over.
        retainInstance = true
        // A fresh fragment starts clean, so its first render discards any typed text.
        entryDirty = false
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.new_msg_menu, menu)
    }

    override fun onDestroy() {
        unregisterContactsObserver()
        contactsChangeReceiver.unregister()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        (contactsEntryView.adapter as CursorAdapter?)?.changeCursor(null)
        onViewDestroyed()
    }

    override fun onViewDestroyed() {}

    override fun onPause() {
        super.onPause()
        // Saves before resumed is cleared, so a stored selection always reflects the last visible
        // state.
        saveRecipients()
        resumed = false
    }

    override fun onResume() {
        super.onResume()
        // Redraws the chips on every resume, which also saves nothing because an activity is
        // present.
        refreshRecipientSpans()
        resumed = true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back under the same key in onViewCreated, where it takes priority over stored
        // settings.
        outState.putParcelableArrayList("recipients", ArrayList(recipients))
    }

    /**
     * Finds the view that should trigger the recipient picker on tap.
     */
    protected abstract fun findSendButton(view: View): View

    /**
     * Given to the entry view as its adapter in onViewCreated and again in refreshPicker.
     */
    protected abstract val contactPickerConfig: ContactPickerConfig?

    protected abstract val contactPickerIntent: Intent?

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        contactsEntryView = view.findViewById(R.id.contactEntryBox)
        // The saved bundle wins. Otherwise stored recipients are loaded from settings, and each
        // gets an asynchronous lookup without UI reporting before being added to the set below.
        val restoredRecipients: Collection<ImRecipient>? = if (savedInstanceState != null) {
            savedInstanceState.getParcelableArrayList<ImRecipient>("recipients")
        } else {
            val pref = preferenceName
            val stored: Collection<ImRecipient>? = pref?.let { accountSettings.getRecipients(it) }
            stored?.forEach { doContactLookupAndAddRecipient(it, false, false) }
            stored
        }

        this.recipients.addAll(restoredRecipients ?: emptySet())
        // The restored set is then re-resolved in full, with UI reporting.
        onContactsUpdated()

        // Configure contacts autocomposer.
        val adapter = contactPickerConfig
        contactsEntryView.setAdapter(adapter)
        contactsEntryView.setTokenizer(RecipientTokenizer())
        // Only adapter items that are ImRecipient instances are added. Anything else is ignored.
        contactsEntryView.setOnItemClickListener { _, _, i, _ ->
            // Add the newly selected recipient to the UI.
            val selectedRecipient = contactsEntryView.adapter?.getItem(i) as? ImRecipient
            selectedRecipient?.let { addRecipient(it) }
        }

        contactsEntryView.setOnKeyListener(RecipientKeyListener(this))

        // Turn typed recipient text into recipient spans.
        val listener = RecipientTextWatcher(
                { parseRecipients(listOf(it)) },
                { it == ',' || it == '\n' },
                { onRecipientChanged(it) })
        // The watcher is given parseRecipients for a single string, a predicate that matches ','
        // and '\n', and onRecipientChanged.
        contactsEntryView.addTextChangedListener(listener)

        // Disable text selection.
        contactsEntryView.isLongClickable = false
        contactsEntryView.setOnTouchListener(ContactsEntryTouchListener(this))
        // Every callback in SelectionCallback returns false, so no selection action mode is shown.
        contactsEntryView.customSelectionActionModeCallback = SelectionCallback()
        
        contactsEntryView.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                // Losing focus while resumed turns the highlight off and commits typed text,
                // unless suppressFocusCommit is set.
                if (resumed && !suppressFocusCommit) {
                    // turn off highlight
                    highlightLastRecipient(false)
                    commitTypedRecipients()
                }
            }
        }

        // Commit typed entries when the user presses Next/Done.
        contactsEntryView.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                LOG.logUser("Pressed action next")
                // For Next, empty text with existing recipients leaves the action to default
                // handling. Empty text with no recipients consumes the action without committing.
                // Any typed text is committed and the action is consumed.
                if (contactsEntryView.text.toString().isEmpty()) {
                    if (!recipients.isEmpty()) {
                        // leave the action to the default handling
                        return@setOnEditorActionListener false
                    }
                } else {
                    commitTypedRecipients()
                }
            } else {
                // Only Done or IME_NULL arriving with a key-down event is handled. Everything else
                // falls through to default handling.
                if (!listOf(EditorInfo.IME_ACTION_DONE, EditorInfo.IME_NULL).contains(actionId) ||
                        event == null || event.action != KeyEvent.ACTION_DOWN) {
                    return@setOnEditorActionListener false
                }
                LOG.logUser("Pressed action done/null/down")
                // The commit result is ignored here. Focus then moves to the chat entry view if
                // the activity has one.
                commitTypedRecipients()
                // move the keyboard to the chat entry box
                parentActivity.findViewById<View>(R.id.chat_entry)?.requestFocus()
            }

            true
        }

        // Show the recipient picker when it's requested.
        findSendButton(view).setOnClickListener { recipientPicker.launch(contactPickerIntent!!) }
    }

    private fun measureDrawable(view: View): Drawable {
        // Measuring with UNSPECIFIED on both axes gives the view its natural size. The view is
        // laid out at that size, and its drawing cache bitmap is wrapped as the chip image.
        // Callers then set bounds to the intrinsic size.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        view.isDrawingCacheEnabled = true
        val drawable = BitmapDrawable(parentActivity.resources, view.getDrawingCache())
        return drawable
    }

    /**
     * Returns true if we're already ready to start chatting.
     */
    fun parseRecipients(recipientsAsStrings: List<String>): Boolean {
        // A non-empty string that is only a number becomes a phone recipient. Any other string
        // first matches a selected recipient by display name, and otherwise becomes a jid
        // recipient. Empty strings are skipped. Accepted recipients are looked up, with IM lookups
        // run blocking. Accepted phone numbers are also added directly. Any unaccepted recipient
        // makes the result false.
        val recipients = ArrayList<ImRecipient>()
        var recipient: ImRecipient?
        for (nr in recipientsAsStrings) {
            recipient = null
            if (nr.isNotEmpty()) {
                if (!RecipientNumbers.isNumberOnly(nr)) {
                    for (r in this.recipients) {
                        if (r.displayNameOrDefault == nr) {
                            recipient = r
                            break
                        }
                    }
                    if (recipient == null) {
                        recipient = ImRecipient.fromJid(null, nr)
                    }
                } else {
                    recipient = ImRecipient.fromPhoneNumber(null, nr)
                }
            }
            if (recipient != null) {
                recipients.add(recipient)
            }
        }
        val accepted = java.util.ArrayList<ImRecipient>()
        val unaccepted = java.util.ArrayList<ImRecipient>()
        for (r in recipients) {
            if (this.isEligible(r)) {
                accepted.add(r)
            } else {
                unaccepted.add(r)
            }
        }
        for (r in accepted) {
            this.doContactLookupAndAddRecipient(r, false, true)
        }
        val phoneNumbers = java.util.ArrayList<ImRecipient>()
        for (r in accepted) {
            if (r.isPhoneNumber) {
                phoneNumbers.add(r)
            }
        }
        for (pn in phoneNumbers) {
            addRecipient(pn)
        }
        if (!unaccepted.isEmpty()) {
            // Reports are limited to one per 500 ms. For example, with the last report at 10000 ms
            // and now 10300 ms, the difference is 300, so no callback runs but false is still
            // returned.
            if (SystemClock.elapsedRealtime() - lastLookupTime > 500) {
                lastLookupTime = SystemClock.elapsedRealtime()
                onUnresolvedRecipients(unaccepted)
            }
            return false
        }
        return true
    }

    /**
     * Builds the chip view: normal or highlighted text appearance, the recipient background shape,
     * equal padding on all four sides, and centered text.
     */
    private fun createRecipientView(recipient: String, highlight: Boolean): TextView {
        val view = TextView(activity)
        view.text = recipient
        view.setTextAppearance(if (highlight) R.style.chatRecipTextAppearance_Highlighted else R.style.chatRecipTextAppearance)
        view.setBackgroundResource(R.drawable.recipient_background_shape)
        val padding = view.getResources().getDimensionPixelSize(R.dimen.chat_recip_padding)
        view.setPadding(padding, padding, padding, padding)
        view.gravity=Gravity.CENTER
        return view
    }

    /**
     * Holds recipients whose lookup result is still wanted. A callback acts only if it removes its
     * own recipient from here.
     */
    private val pendingLookups: LinkedHashSet<ImRecipient> = LinkedHashSet()
    /**
     * Starts 501 ms in the past, so the first unresolved report passes the more-than-500 ms check.
     */
    private var lastLookupTime: Long = SystemClock.elapsedRealtime() - 501


    /**
     * Look up a recipient and add it. Optionally, the UI is updated (which may cause the method to be called again).
     *
     * @return when synchronous, whether the lookup resolved the recipient; otherwise true.
     */
    protected fun doContactLookupAndAddRecipient(recipient: ImRecipient, updateUi: Boolean, synchronous: Boolean): Boolean {
        // Numeric ids and chatroom jids are added at once with no lookup. Phone numbers are looked
        // up in lifecycleScope. Other addresses use ContactLookupRequest, blocking the calling
        // thread when synchronous.
        pendingLookups.add(recipient)
        // Held in an array so the callback can write it. It only affects the return value when the
        // callback completes before return, which happens on the blocking IM path. Synchronous
        // phone lookups therefore return true.
        val result = booleanArrayOf(true)
        val details: ContactLookupResult = object : ContactLookupResult() {
            // Marks that the seven-digit retry has run, so a second completion does not start it
            // again.
            var found: Boolean = false
            var current: ImRecipient = recipient
            override fun onLookupComplete() {

                LOG.info("Contact lookup returns $contactName, $displayName, $label")

                if (pendingLookups.remove(current)) {
                    if (current.isPhoneNumber) {
                        // A seven-digit number whose label equals its display name is swapped for
                        // its full number. It is re-added to pendingLookups and looked up again
                        // with this same callback. Any other seven-digit number is removed and
                        // promoted, then added back by the code below.
                        if (!found && current.isSevenDigitUsNumber() && label != null && label == displayName) {
                            val full = current.toFullNumber()
                            this@SelectContactsBarFragment.removeRecipient(current)
                            this@SelectContactsBarFragment.addRecipient(full)
                            current = full
                            found = true
                            pendingLookups.add(current)

                            val phoneLookup = PhoneContactLookup(this)
                            lifecycleScope.launch {
                                phoneLookup.lookupContact(current.phoneNumber)
                            }
                        } else if (current.isSevenDigitUsNumber()) {
                            LOG.info("Promote 7 digit number to 10 digit number for sending message")
                            this@SelectContactsBarFragment.removeRecipient(current)
                            current = current.toFullNumber()
                        }
                    }
                    val resolved = current
                    // A non-phone recipient with no contactName counts as unresolved. It clears
                    // the result, reports when updateUi is set, and adds nothing.
                    if (!(resolved.isPhoneNumber || contactName != null)) {
                        result[0] = false
                        if (updateUi) {
                            this@SelectContactsBarFragment.onUnresolvedRecipients(listOf(resolved))
                        }
                        return
                    }
                    val name = displayName
                    // A non-empty lookup display name that differs from the stored contactName
                    // yields a new recipient with that name. For example, a looked-up bob becomes
                    // Bob Smith with the same jid.
                    current = if (!name.isNullOrEmpty() && name != resolved.contactName) ImRecipient(name, resolved.jid, false, resolved.isPhoneNumber, null) else resolved
                    var match = false
                    // If isSameRecipient finds it already selected, the bar is only redrawn while
                    // entryDirty is false. Otherwise it is removed and added again, which places
                    // it at the end of the ordered set.
                    for (existing in recipients) {
                        if (existing.isSameRecipient(current)) {
                            match = true
                            if (!entryDirty) {
                                this@SelectContactsBarFragment.refreshRecipientSpans()
                            }
                            break
                        }
                    }
                    if (!match) {
                        this@SelectContactsBarFragment.removeRecipient(current)
                        this@SelectContactsBarFragment.addRecipient(current)
                    }
                }
            }
        }
        if (recipient.isNumericId) this.addRecipient(recipient)
        else if (GroupChatManager.isChatroomJid(recipient.rawAddress)) this.addRecipient(recipient)
        else if (recipient.isPhoneNumber) {
            val phoneLookup = PhoneContactLookup(details)
            lifecycleScope.launch {
                phoneLookup.lookupContact(recipient.phoneNumber)
            }
        } else {
            val imLookup = ContactLookupRequest(details)
            if (synchronous) {
                val address = recipient.rawAddress
                // runBlocking holds the caller, often the UI thread from parseRecipients, until
                // the lookup returns, so the result is set in time.
                runBlocking { imLookup.lookup(address) }
            } else {
                lifecycleScope.launch {
                    imLookup.lookup(recipient.rawAddress)
                }
            }
        }
        return if (synchronous) {
            result[0]
        } else true
    }

    /**
     * Action mode callback that blocks text selection.
     */
    private class SelectionCallback : ActionMode.Callback {
        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            return false
        }

        /**
         * Returning false here cancels the action mode before it appears.
         */
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            return false
        }

        override fun onDestroyActionMode(mode: ActionMode) {}

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            return false
        }
    }

    /**
     * Registered as a property initializer, since registerForActivityResult must be called before
     * the fragment is created. RESULT_OK replaces the whole selection with the returned list and
     * re-resolves it. Any other result leaves the selection as it is.
     */
    private val recipientPicker = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { activityResult ->
        if (activityResult.resultCode == Activity.RESULT_OK) {
            LOG.info("User changed IM contact choices")
            val recipients = activityResult.data!!.getParcelableArrayListExtra<ImRecipient>("recipients")

            this.recipients.clear()
            this.recipients.addAll(recipients!!)
            this@SelectContactsBarFragment.onContactsUpdated()
        }
    }
}
