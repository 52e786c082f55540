package com.cysadex.im.frontend

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.style.ClickableSpan
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView
import max.SpanComparator
import java.util.Arrays
import java.util.regex.Pattern

/**
 * A custom TextView that spawns its own spans for each contact that is selected in the
 * "to:" field when composing a group message
 */
class ContactsEntryTextView : AppCompatMultiAutoCompleteTextView {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, android.R.attr.autoCompleteTextViewStyle)

    // Regex's to determine whats it trying to be matched
    // Cursors location and spans around it determines the contact field layout

    // Arrival of the last span, the last deselection causes last span to be restored
    var lastHighlighted = false

    // Can you backspace the last span
    var canBackspaceLastSpan: Boolean

    // Tracks how many times backspace has happened
    var backspaceCount: Int = 0

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        // This handles Pixel, the pixel is able to switch out of Multi selecting fast
        // so the cursor never appears
        // When switching from "hello" to "hello\n "
        // the moment when the span is created the phone
        // detects that it went from \n from a space, so it adds a space to the end
        // so "hello", "hello\n ", "hello\n  " etc
        // Go to end again

        // Get the spans for a number and trim of the end of the string to check if
        // it should loop out
        val spn = SpannableStringBuilder(text)
        // Sorted with SpanComparator below, so last() picks the final span in that order, not in
        // the order getSpans returned.
        val spansNumber = spn.getSpans(0, spn.length, ClickableSpan::class.java)

        // Sort the spans
        Arrays.sort(spansNumber, SpanComparator(spn))

        var isSuccessCase = false
         if (spansNumber.size > 0) {
            val endBit = spn.subSequence(spn.getSpanEnd(spansNumber.last()), spn.length).toString()
            // Empty text after the last span also matches. Appending "\n " leaves a newline after
            // the span, so the next check fails and the append is not repeated: "Ann" becomes
            // "Ann\n ", then stays that way.
            val Fpattern = Pattern.compile("^[ \t]*$") // match spaces/tabs only
            isSuccessCase = Fpattern.matcher(endBit).matches()
        } else {
            isSuccessCase = false
        }
        // If there are spans
        if (isSuccessCase) {
            // Add a new line
            text.append("\n ")
        }

        // Get out if not a cursor selection
        // (string length == 0)
        if(selectionStart != selectionEnd || selectionStart < 0) {
            super.onSelectionChanged(selStart, selEnd)
            return
        }

        // Input the selectable
        val span = SpannableStringBuilder(text)
        // Spans from the caret to the end. Any found means the caret sits before or inside a span.
        val spans = span.getSpans(selectionEnd, span.length, ClickableSpan::class.java)
        Arrays.sort(spans, SpanComparator(span))
        if(span.length == 0) {
            // The cursor should be visible here since no spans present
            isCursorVisible = true
            super.onSelectionChanged(selStart, selEnd)
        } else if(spans.isNotEmpty()) {
            // Entering a span
            // Hide the cursor
            isCursorVisible = false
            // Tap from previous deselect behaviour
           canBackspaceLastSpan = false
        } else {
            // Always return to end if cursor is not selecting on span
            // Move cursor back to end
            if(selectionEnd > 0 && span.subSequence(selectionEnd - 1, span.length).toString().endsWith("\n")) {
                // The cursor should be visible here since no spans present
                isCursorVisible = true
                // lastIndexOf finds the final newline, so the caret lands just after it, at the
                // end of the text.
                setSelection(span.lastIndexOf("\n") + 1)
            } else {
                isCursorVisible = true
                super.onSelectionChanged(selStart, selEnd)
            }
        }
    }

    // Disable text suggestions
    override fun isSuggestionsEnabled(): Boolean {
            return false
    }

    /**
     * Cleared once the caret enters a span.
     */
    init {
        canBackspaceLastSpan = true
    }
}
