/*
 * Compound view wrapping an autofill-aware text field with show, hide and clear buttons, whose
 * visibility and input type follow one of three modes. The constructor inflates the layout,
 * applies an optional hint attribute, registers the text watcher and autofill listener, wires each
 * button to a ButtonClickListener with its own code, and starts HIDDEN. Autofill or a non-empty
 * saved password switches to SAVED. setMode relies on setInputTypeKeepingSelection to change the
 * input type without the watcher seeing the change.
 */
package com.cysadex.util

import android.content.Context
import android.content.res.Resources
import android.text.Editable
import android.text.InputType
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RelativeLayout
import androidx.core.content.res.ResourcesCompat
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import max.ButtonClickListener
import max.PasswordModeUpdater
import max.TextChangedWatcher
import max.TaggedLogger

class PasswordBox : RelativeLayout, AutoFillEditText.AutoFillListener {
    /**
     * HIDDEN masks the text and offers show; SHOWN uses visible-password input and offers hide;
     * SAVED masks the text and offers only clear.
     */
    enum class Mode {
        HIDDEN,
        SHOWN,
        SAVED
    }

    /** The inner text field. */
    lateinit var password: AutoFillEditText
        private set
    private lateinit var buttonShow: ImageButton
    private lateinit var buttonHide: ImageButton
    private lateinit var buttonClear: ImageButton
    private lateinit var passwordChangedWatcher: TextChangedWatcher

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val inflator = LayoutInflater.from(getContext())
        val layout = inflator.inflate(R.layout.password_box, this, false)
        // All views are looked up from the inflated layout before it is added; every button must
        // be assigned before the closing setMode call, which changes their visibility.
        this.password = layout.findViewById<View>(R.id.password) as AutoFillEditText

        if (attrs != null) {
            val styledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.PasswordBox)
            try { // Apply any hint set through the PasswordBox attributes
                // Index 0 is read as the hint resource; 0 means none was set, which keeps the
                // layout's own hint.
                val id = styledAttributes.getResourceId(0, 0)
                if (id != 0) {
                    this.password.setHint(id)
                }
            } finally {
                // Recycled in finally so the typed array is released even if reading it throws.
                styledAttributes.recycle()
            }
        }

        val modeUpdater = PasswordModeUpdater(this)
        // The watcher passes each text change to modeUpdater, which was given this box.
        passwordChangedWatcher = TextChangedWatcher(onTextChanged = { modeUpdater.invoke(it) })
        this.password.addTextChangedListener(passwordChangedWatcher)
        this.password.setAutoFillListener(this)

        this.buttonHide = layout.findViewById<View>(R.id.button_hide) as ImageButton
        this.buttonHide.setOnClickListener(ButtonClickListener(BUTTON_HIDE, this))

        this.buttonShow = layout.findViewById<View>(R.id.button_show) as ImageButton
        this.buttonShow.setOnClickListener(ButtonClickListener(BUTTON_SHOW, this))

        this.buttonClear = layout.findViewById<View>(R.id.button_clear) as ImageButton
        this.buttonClear.setOnClickListener(ButtonClickListener(BUTTON_CLEAR, this))

        // Runs before addView, so the box starts masked with only the show button visible.
        this.setMode(Mode.HIDDEN)
        this.addView(layout)
    }

    override fun onAutoFill() {
        this.setMode(Mode.SAVED)
        PasswordBox.LOG.info("Android auto filled the password field")
    }

    /**
     * The watcher is detached around setInputType so a mode change doesn't reach modeUpdater as a
     * text edit, and the caret is restored to the old selection start.
     */
    fun setInputTypeKeepingSelection(type: Int) {
        val selectionStart = this.password.getSelectionStart()
        this.password.removeTextChangedListener(this.passwordChangedWatcher)
        this.password.setInputType(type)
        this.password.setSelection(selectionStart)
        this.password.addTextChangedListener(this.passwordChangedWatcher)
    }

    /**
     * Null and empty both fall back to HIDDEN without touching the current text.
     */
    fun fillSavedPassword(savedPassword: String?) {
        if (!savedPassword.isNullOrEmpty()) {
            PasswordBox.LOG.info("Auto-populate password field with saved password.")
            this.password.setText(savedPassword)
            this.setMode(Mode.SAVED)
        } else {
            PasswordBox.LOG.info("Saved password is empty.")
            this.setMode(Mode.HIDDEN)
        }
    }

    val text: Editable
        get() {
            // Returns an empty builder when the field has no text, so callers never get null.
            val text = this.password.text ?: SpannableStringBuilder()
            return text
        }

    fun setMode(mode: Mode) {
        if (mode == Mode.SAVED) {
            password.setSelection(password.selectionStart)
        }
        if (mode == Mode.SHOWN) {
            this.setInputTypeKeepingSelection(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
        } else {
            this.setInputTypeKeepingSelection(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
        }

        // Force the Lato font
        try {
            // The font is applied again after each input type change; a missing font resource
            // leaves the current typeface.
            val latoFont = ResourcesCompat.getFont(this.getContext(), R.font.lato)
            this.password.setTypeface(latoFont)

        } catch (noFont: Resources.NotFoundException) {
            // Keep the current typeface when the font can't be loaded
        }
        // Exactly one of the three buttons is visible in each mode.
        this.buttonShow.setVisibility(if (mode == Mode.HIDDEN) View.VISIBLE else View.GONE)
        this.buttonHide.setVisibility(if (mode == Mode.SHOWN) View.VISIBLE else View.GONE)
        this.buttonClear.setVisibility(if (mode == Mode.SAVED) View.VISIBLE else View.GONE)
    }

    /**
     * Key listeners go to the inner field, which receives the key events, rather than to the
     * container.
     */
    override fun setOnKeyListener(listener: View.OnKeyListener?) {
        this.password.setOnKeyListener(listener)
    }

    companion object {

        private val LOG = TaggedLogger(PasswordBox::class.java)
        /**
         * Codes passed to ButtonClickListener together with this box.
         */
        private const val BUTTON_HIDE = 0
        private const val BUTTON_SHOW = 1
        private const val BUTTON_CLEAR = 2

    }
}
