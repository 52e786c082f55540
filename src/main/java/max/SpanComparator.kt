package max

import android.text.Spanned

/**
 * Orders spans of a text by where they start in it, first to last.
 */
class SpanComparator(private val text: Spanned) : Comparator<Any> {
    override fun compare(lhs: Any, rhs: Any): Int =
        text.getSpanStart(lhs).compareTo(text.getSpanStart(rhs))
}
