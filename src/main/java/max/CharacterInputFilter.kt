package max

import android.text.InputFilter
import android.text.Spanned

/** Drops every typed or pasted character that the predicate does not accept. */
class CharacterInputFilter(private val predicate: CharPredicate) : InputFilter {

    interface CharPredicate {
        fun accepts(c: Char): Boolean
    }

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val kept = StringBuilder(end - start)
        for (i in start until end) {
            if (predicate.accepts(source[i])) {
                kept.append(source[i])
            }
        }
        // null keeps the input unchanged
        return if (kept.length == end - start) null else kept
    }
}
