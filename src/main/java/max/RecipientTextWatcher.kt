package max

import android.text.Editable
import android.text.TextWatcher
import android.text.style.ClickableSpan

/**
 * Watches the recipients field. When a separator (isSeparator) is typed after the recipient chips,
 * the text typed before it is handed to parse; if parse accepts it the chips are rebuilt by the
 * fragment, otherwise the text stays for the user to correct, without the separator.
 * onRecipient is the fragment's handler for a single recipient; text alone carries none, so this
 * watcher only passes typed text to parse.
 */
class RecipientTextWatcher(
    private val parse: (String) -> Boolean,
    private val isSeparator: (Char) -> Boolean,
    val onRecipient: (ImRecipient) -> Unit
) : TextWatcher {

    private var handling = false
    private var insertStart = 0
    private var insertCount = 0

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        insertStart = start
        insertCount = count
    }

    override fun afterTextChanged(s: Editable) {
        if (handling) return
        // Typed text starts after the last chip.
        var typedStart = 0
        for (span in s.getSpans(0, s.length, ClickableSpan::class.java)) {
            typedStart = maxOf(typedStart, s.getSpanEnd(span))
        }
        val insertEnd = minOf(insertStart + insertCount, s.length)
        // Only separators the user typed count: the fragment's own rebuild of the text (which
        // holds chips and ends in a line break) starts at or before the last chip.
        if (insertStart < typedStart || insertCount == 0) return
        val separatorAt = (insertStart until insertEnd).firstOrNull { isSeparator(s[it]) } ?: return
        val token = s.subSequence(typedStart, separatorAt).toString().trim()
        handling = true
        try {
            s.delete(separatorAt, separatorAt + 1)
            if (token.isNotEmpty()) {
                parse(token)
            }
        } finally {
            handling = false
        }
    }
}
