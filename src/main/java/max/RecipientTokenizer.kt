package max

import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.MultiAutoCompleteTextView

/**
 * Splits the contacts bar text for completion: the token is the text typed after the last
 * recipient chip (or after a comma), up to the cursor.
 */
class RecipientTokenizer : MultiAutoCompleteTextView.Tokenizer {

    override fun findTokenStart(text: CharSequence, cursor: Int): Int {
        var start = 0
        if (text is Spanned) {
            for (span in text.getSpans(0, cursor, ClickableSpan::class.java)) {
                val end = text.getSpanEnd(span)
                if (end in (start + 1)..cursor) start = end
            }
        }
        for (i in cursor - 1 downTo start) {
            if (text[i] == ',') {
                start = i + 1
                break
            }
        }
        while (start < cursor && text[start].isWhitespace()) start++
        return start
    }

    override fun findTokenEnd(text: CharSequence, cursor: Int): Int {
        var i = cursor
        while (i < text.length && text[i] != ',') i++
        return i
    }

    // The chosen recipient is turned into a chip by the bar itself, so the text stays as it is.
    override fun terminateToken(text: CharSequence): CharSequence = text
}
