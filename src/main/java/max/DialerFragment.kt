/*
 * Runs the dial pad screen: it sets up twelve keypad buttons, the number field and the add, call
 * and delete buttons, and routes each press either as a synthetic key event into dialedNumberView
 * or to DialerClickListener and DialerLongClickListener by index. Every key goes through a
 * DialerKeyListener that rewrites the field as a TTS spannable, and a text watcher then updates
 * button visibility, the caret and the text colour. onCreate gets callManager from Koin and reads
 * the launching intent's Uri. A tel: Uri either starts an immediate call, after which onCreateView
 * removes the fragment and finishes the activity, or pre-fills the field in onActivityCreated.
 * Digit presses play DTMF tones when the system setting allows it and a ToneGenerator exists.
 */
package max

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Intent
import android.media.AudioManager
import android.media.ToneGenerator
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.provider.Settings
import android.telephony.PhoneNumberUtils
import android.text.Editable
import android.text.method.DialerKeyListener
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import kotlinx.android.synthetic.main.dialer_activity.*
import org.koin.core.component.get
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

class DialerFragment : BaseServiceFragment() {
    /**
     * Filled in onViewCreated before the first setupDialButton call, which reads it with !! to
     * size the voicemail icon, so that order must stay.
     */
    var displayMetrics: DisplayMetrics? = null

    /**
     * Created in onActivityCreated and released in onDestroy; it stays null if creation failed or
     * was skipped during a monkey test, and digit presses then play no tone.
     */
    private var toneGenerator: ToneGenerator? = null
    /**
     * Read again on every onResume, so a change to the system setting takes effect when the screen
     * comes back.
     */
    private var dtmfToneEnabled: Boolean = false

    /**
     * Public because both listener classes place calls through it; it is set in onCreate.
     */
    var callManager: CallHelper? = null
    private var intent: Intent? = null
    /**
     * Taken from the parent's intent in onCreate; its data is cleared after use so that a later
     * pass does not call again or fill the field again.
     */
    private var uri: Uri? = null

    val numberFormatter: PhoneNumberFormatter by inject()

    /**
     * digit runs from 0 to 11, and both the key code and the tone are offsets from the 0
     * constants. For example digit 10 gives KEYCODE_0 (7) + 10 = 17, which is KEYCODE_STAR, and
     * TONE_DTMF_0 (0) + 10 = TONE_DTMF_S. Digit 11 gives KEYCODE_POUND and TONE_DTMF_P.
     */
    private inner class DigitClickListener(private val digit: Int) : View.OnClickListener {
        override fun onClick(view: View) {
            logger.logUser("Press $digit button")
            sendKeyPress(this@DialerFragment, view, KeyEvent.KEYCODE_0 + digit)
            deleteButton.isPressed = false
            if (dtmfToneEnabled) {
                // Plays for 100 ms; this is skipped silently while toneGenerator is null.
                toneGenerator?.startTone(ToneGenerator.TONE_DTMF_0 + digit, 100)
            }
        }
    }

    override fun onResume() {
        dtmfToneEnabled = try {
            // If the setting is missing the exception path turns tones on.
            Settings.System.getInt(parent.contentResolver, Settings.System.DTMF_TONE_WHEN_DIALING) == 1
        } catch (e: Settings.SettingNotFoundException) {
            true
        }

        // Enables the call button again after a call placed from this screen disabled it.
        callButton.isEnabled = true

        updateSourceText()
        super.onResume()
        // Runs after super.onResume, so the caret reflects the final state of the field once the
        // screen is shown.
        updateCursor()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        callButton.isEnabled = true
        addButton.isEnabled = true
        // During a monkey test, tones are only used if the stored setting allows them
        if (!ActivityManager.isUserAMonkey() || AccountTypes.getSharedPreferences().getBoolean("Banana-" + ContactPermission.TONES.name, false)) {
            // Any earlier generator is released first, because a retained instance can reach this
            // point again and would otherwise keep the old one. Volume 100 is ToneGenerator's
            // maximum.
            toneGenerator?.release()
            toneGenerator = try {
                ToneGenerator(AudioManager.STREAM_DTMF, 100)
            } catch (exc: RuntimeException) {
                logger.errorWithStack("Failed to get a tone generator", exc)
                null
            }
        }

        // Pre-fills only when the field is empty, so text the user already typed into the retained
        // view is not overwritten.
        uri?.let { uri ->
            if (("tel" == uri.scheme) && (dialedNumberView.length() == 0)) {
                val dialledNumber = uri.schemeSpecificPart
                logger.info("Dialer pre-populated with number from intent $dialledNumber")
                dialedNumberView.setText(PhoneNumberUtils.createTtsSpannable(dialledNumber))
                dialedNumberView.setSelection(dialedNumberView.length())
                updateButtonStates()
                // Clears the data so that the next onActivityCreated does not fill the field
                // again.
                intent!!.data = null
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Keeps this instance, with callManager, intent and toneGenerator, across activity
        // recreation.
        retainInstance = true
        // CallHelper is built with the parent activity as its parameter.
        callManager = get<CallHelper> { parametersOf(parent) }
        intent = parent.intent
        uri = intent!!.data

        uri?.let { uri ->
            if (intent!!.getBooleanExtra("make_immediate_call", false)) {
                val dialledNumber = uri.schemeSpecificPart
                intent!!.data = null
                logger.info("Making immediate call to $dialledNumber")
                callManager!!.makeCall(
                    dialledNumber,
                    null,
                    null,
                    Tab.DIALER.name,
                    false,
                    this,
                    1
                )
            }
        }
    }

    override fun onServiceConnected(className: ComponentName?, service: IBinder?) {
        super.onServiceConnected(className, service)
        updateSourceText()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.dialer_activity_menu, menu)
    }

    /**
     * Create the view to be displayed
     *
     * @param inflater LayoutInflater
     * @param container ViewGroup
     * @param savedInstanceState Bundle
     * @return the inflated View
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Removing the extra stops a recreated fragment from tearing itself down again. A view is
        // still inflated and returned even though the fragment is being removed.
        if (intent!!.getBooleanExtra("make_immediate_call", false)) {
            intent!!.removeExtra("make_immediate_call")
            val supportFragmentManager = parent.supportFragmentManager
            supportFragmentManager
                .beginTransaction()
                .remove(this)
                .commit()
            parent.finish()
        }
        return inflater.inflate(R.layout.dialer_activity, container, false)
    }

    override fun onDestroy() {
        toneGenerator?.release()
        toneGenerator = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Every time the menu is prepared it is emptied, so the items inflated in
        // onCreateOptionsMenu are removed before the menu is shown.
        menu.clear()
        super.onPrepareOptionsMenu(menu)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 1 is handled: result 1 enables the call button again, and any other
        // result leaves the screen through the activity's back handling.
        when (requestCode) {
            1 -> {
                when (resultCode) {
                    1 -> callButton.isEnabled = true
                    else -> {
                        parent.onBackPressed()
                    }
                }
            }
            else -> {
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Focus goes to the root view, so the number field does not take focus when the screen
        // opens.
        view.requestFocus()

        with(dialedNumberView) {
            (this as ResizingEditText).minTextSize = 60.0f
            // The soft keyboard is never shown; input comes only from the keypad buttons and key
            // events.
            setShowSoftInputOnFocus(false)
            keyListener = object : DialerKeyListener() {
                override fun onKeyDown(
                    view: View?,
                    content: Editable?,
                    keyCode: Int,
                    event: KeyEvent?
                ): Boolean {
                    val res = super.onKeyDown(view, content, keyCode, event)
                    // After the default key handling, the whole content is rewrapped with
                    // createTtsSpannable, and setTextKeepState keeps the caret position while the
                    // text is replaced.
                    dialedNumberView.setTextKeepState(PhoneNumberUtils.createTtsSpannable(content.toString()))
                    return res
                }
            }
            // This runs on every change, including the programmatic setText calls in both listener
            // classes.
            addTextChangedListener(TextWatchers.TextWatcherAdapter {
                updateButtonStates()
                updateCursor()

                val currentNumberText = it?.toString() ?: ""
                // Numbers that CallHelper would route to the native dialer are shown in the
                // native-number colour, and all others in the normal target colour.
                if (CallHelper.shouldCallNatively(currentNumberText)) {
                    logger.info("Currently entered number $currentNumberText to be called using native dialler - turn red")
                    dialedNumberView.setTextColor(this@DialerFragment.parent.getColor(R.color.ctd_target_text_native_number))
                } else {
                    dialedNumberView.setTextColor(this@DialerFragment.parent.getColor(R.color.ctd_target_text))
                }
            })
            // The field uses index 0 for taps and index 3 for long presses, which shows the caret.
            setOnClickListener(DialerClickListener(0, this@DialerFragment))
            setOnLongClickListener(DialerLongClickListener(3, this@DialerFragment))
        }

        // The 0 key is looked up early because its long-press listener (+) is attached after all
        // the buttons are set up.
        val tenButtonView = view.findViewById<View>(R.id.ctd_0) as View
        val oneButtonView = view.findViewById<View>(R.id.ctd_1) as View
        displayMetrics = DisplayMetrics()
        val wm = parent.windowManager as WindowManager
        wm.defaultDisplay.getMetrics(displayMetrics)
        setupDialButton(1, oneButtonView, R.string.dialer_1_button_number, R.string.dialer_1_button_text)
        val twoButtonView = view.findViewById<View>(R.id.ctd_2)
        setupDialButton(2, twoButtonView, R.string.dialer_2_button_number, R.string.dialer_2_button_text)
        val threeButtonView = view.findViewById<View>(R.id.ctd_3)
        setupDialButton(3, threeButtonView, R.string.dialer_3_button_number, R.string.dialer_3_button_text)
        val fourButtonView = view.findViewById<View>(R.id.ctd_4)
        setupDialButton(4, fourButtonView, R.string.dialer_4_button_number, R.string.dialer_4_button_text)
        val fiveButtonView = view.findViewById<View>(R.id.ctd_5)
        setupDialButton(5, fiveButtonView, R.string.dialer_5_button_number, R.string.dialer_5_button_text)
        val sixButtonView = view.findViewById<View>(R.id.ctd_6)
        setupDialButton(6, sixButtonView, R.string.dialer_6_button_number, R.string.dialer_6_button_text)
        val sevenButtonView = view.findViewById<View>(R.id.ctd_7)
        setupDialButton(7, sevenButtonView, R.string.dialer_7_button_number, R.string.dialer_7_button_text)
        val eightButtonView = view.findViewById<View>(R.id.ctd_8)
        setupDialButton(8, eightButtonView, R.string.dialer_8_button_number, R.string.dialer_8_button_text)
        val nineButtonView = view.findViewById<View>(R.id.ctd_9)
        setupDialButton(9, nineButtonView, R.string.dialer_9_button_number, R.string.dialer_9_button_text)
        // The 0 key is set up last among the digits, but only the digit value matters for its key
        // code and tone.
        setupDialButton(0, tenButtonView, R.string.dialer_0_button_number, R.string.dialer_0_button_text)
        val starButtonView = view.findViewById<View>(R.id.ctd_star)
        // Indexes 10 and 11 map to star and hash through the offsets in DigitClickListener.
        setupDialButton(10, starButtonView, R.string.dialer_star_button_number, R.string.dialer_star_button_text)
        val hashButtonView = view.findViewById<View>(R.id.ctd_hash)
        setupDialButton(11, hashButtonView, R.string.dialer_hash_button_number, R.string.dialer_hash_button_text)

        updateButtonStates()
        tenButtonView.setOnLongClickListener(DialerLongClickListener(4, this))
        // Both buttons start disabled, which overrides the state updateButtonStates just set.
        // onActivityCreated and onResume run after this and enable them again.
        addButton.isEnabled = false
        addButton.setOnClickListener(DialerClickListener(1, this))
        callButton.isEnabled = false
        callButton.setOnClickListener(DialerClickListener(2, this))
        deleteButton.setOnClickListener(DialerClickListener(3, this))
        deleteButton.setOnLongClickListener(DialerLongClickListener(5, this))
        // Long-press indexes: 0 for star (comma), 1 for hash (semicolon), 2 for key 1 (voicemail),
        // 4 for key 0 (plus) and 5 for delete (clear the field).
        starButtonView.setOnLongClickListener(DialerLongClickListener(0, this))
        hashButtonView.setOnLongClickListener(DialerLongClickListener(1, this))
        oneButtonView.setOnLongClickListener(DialerLongClickListener(2, this))
    }

    /**
     * primaryLabel and secondaryLabel are string resource ids. Each button view must contain the
     * ctd_button_number and ctd_button_text children, or those labels are skipped.
     */
    private fun setupDialButton(digit: Int, buttonView: View, primaryLabel: Int, secondaryLabel: Int) {
        val numberTextView  =  buttonView.findViewById<View>(R.id.ctd_button_number) as TextView?
        numberTextView?.text = getString(primaryLabel)
        val textTextView =  buttonView.findViewById<View>(R.id.ctd_button_text) as TextView?

        textTextView?.let { text ->
            text.text = getString(secondaryLabel)
            // Separate the characters so that they are read out one by one
            text.contentDescription = text.text.asIterable().joinToString()
        }

        // Only key 1 carries the voicemail icon, and the icon is hidden when no access number is
        // stored.
        if (digit == 1) {
            val voicemailButtonView  =  buttonView.findViewById<ImageView>(R.id.vm_icon)
            val voicemailNumber = AccountTypes.getString("access number")
            if (voicemailNumber.isNullOrEmpty()) {
                logger.info("no vm number - hide icon")
                voicemailButtonView.visibility = View.GONE
            } else {
                // Draw a voicemail symbol: two circles joined along their bottoms by a line
                val canvasHeight = (0.015 * displayMetrics!!.heightPixels).toInt()
                val paintWidth = canvasHeight / 10f
                val circleWidth = (canvasHeight - paintWidth) / 2
                val iconWidth = 5 * circleWidth + paintWidth
                val canvasWidth = iconWidth.toInt() + 1
                logger.info("width $canvasWidth height $canvasHeight")

                val bitmap = android.graphics.Bitmap.createBitmap(canvasWidth, canvasHeight, android.graphics.Bitmap.Config.ARGB_8888)
                val canvas = android.graphics.Canvas(bitmap)

                val paint = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG)
                paint.color = parent.getColor(R.color.TEXT_COLOR_SECONDARY)
                paint.strokeWidth = paintWidth
                paint.style = android.graphics.Paint.Style.STROKE
                paint.strokeCap = android.graphics.Paint.Cap.BUTT
                paint.strokeJoin = android.graphics.Paint.Join.BEVEL

                val left = paintWidth / 2
                val right = 2 * circleWidth + left
                canvas.drawOval(android.graphics.RectF(left, left, right, right), paint)
                val leftForRight = 3 * circleWidth + left
                canvas.drawOval(android.graphics.RectF(leftForRight, left, 5 * circleWidth + left, right), paint)

                val linePaddingFromLeft = left + circleWidth
                val lineRight = 4 * circleWidth + left
                canvas.drawLine(linePaddingFromLeft, right, lineRight, right, paint)
                voicemailButtonView.setImageBitmap(bitmap)
            }
        }
        // Taps are handled by DigitClickListener, which sends the key and plays the tone.
        buttonView.setOnClickListener(DigitClickListener(digit))
    }

    private fun updateButtonStates() {
        val enable = dialedNumberView.length() > 0
        // INVISIBLE rather than GONE keeps the buttons' space in the layout, so the keypad does
        // not shift when the first digit is typed.
        addButton.visibility = if (!enable) View.INVISIBLE else View.VISIBLE
        addButton.isEnabled = enable
        deleteButton.visibility = if (!enable) View.INVISIBLE else View.VISIBLE
        deleteButton.isEnabled = enable
    }

    private fun updateSourceText() {
        // Does nothing until both the service and the view exist. It is called from onResume and
        // from onServiceConnected, because the service can connect after the screen is resumed.
        if (appService != null && sourceTextView != null) {
            appService!!.outgoingCallType?.let { callMethod ->
                val username = get<PpsDataStore>().getUsername()
                val display = numberFormatter.formatForDisplay(username)
                val callingMode = CallingModeCosOption.load().supportsNativeVoice
                // When the calling mode supports native voice, MOBILE_FALLBACK is labelled as
                // VOIP; every other method shows its own text.
                sourceTextView.text = if ((callingMode) && (callMethod == CallMethod.MOBILE_FALLBACK)) {
                    CallMethod.VOIP.getDisplayText(parent, display)
                } else {
                    callMethod.getDisplayText(parent, display)
                }
            }
        }
    }

    private fun updateCursor() {
        val length = dialedNumberView.length()
        val start = dialedNumberView.selectionStart
        val end = dialedNumberView.selectionEnd
        // This only ever hides the caret, when it sits at the end with no selection. It is shown
        // again only by a tap or long press on the field.
        if (length == start && length == end) {
            dialedNumberView.isCursorVisible = false
        }
    }

    companion object {
        val logger = TaggedLogger(DialerFragment::class.java)

        /**
         * Sends only ACTION_DOWN, straight into the field's onKeyDown, so the field's
         * DialerKeyListener decides whether the key is accepted and then reformats the text.
         */
        fun sendKeyPress(dialerFragment: DialerFragment, view: View, keyCode: Int) {
            view.performHapticFeedback(android.view.HapticFeedbackConstants.VIRTUAL_KEY)
            val event = KeyEvent(KeyEvent.ACTION_DOWN, keyCode)
            dialerFragment.dialedNumberView.onKeyDown(keyCode, event)
        }
    }
}
