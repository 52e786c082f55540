/*
 * Handles backspace in the recipients EditText when only whitespace follows the cursor, working
 * the last recipient chip over several key presses. The press count and an arming flag live on
 * owner.contactsEntryView, so they persist between calls. If the flag is not yet set, a press
 * where the last chip ends the text only sets the flag. The next press highlights that chip and
 * keeps the count at 1. The press after that removes the last recipient and rebuilds the spans.
 * The listener always returns false, so the EditText still handles every key itself.
 */
package max

import android.text.SpannableStringBuilder
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.widget.EditText

class RecipientKeyListener(val owner: SelectContactsBarFragment) : View.OnKeyListener
{
    override fun onKey(
        v: View,
        i: Int,
        event: KeyEvent): Boolean
    {
        val et = v as EditText
        val text = et.text
        val selectionEnd = et.selectionEnd
        // selectionEnd is negative when the view has no cursor.
        if (selectionEnd < 0)
        {
            return false
        }
        val trailingText = text.toString().substring(selectionEnd)
        // Trimming with <= ' ' also strips control characters, not just spaces.
        if (trailingText.trim { it <= ' ' }.isEmpty())
        {
            // A backspace with nothing after the cursor acts on the last
            // recipient: the first one highlights it, the second removes it.
            if (i == KeyEvent.KEYCODE_DEL &&
                event.action == KeyEvent.ACTION_UP)
            {
                owner.contactsEntryView.backspaceCount++
                if (owner.contactsEntryView.backspaceCount == 1)
                {
                    val recipientsSpan = SpannableStringBuilder(text)
                    val spans =
                        recipientsSpan.getSpans(0,
                                                recipientsSpan.length,
                                                ClickableSpan::class.java)
                    // Sort the spans by where they start in the text.
                    spans.sortWith(Comparator { a: ClickableSpan, b: ClickableSpan ->
                        recipientsSpan.getSpanStart(a).compareTo(recipientsSpan.getSpanStart(b))
                    })
                    if (spans.isNotEmpty())
                    {
                        // Find which ClickableSpan is the last one.
                        val cs = spans[spans.size - 1]

                        // Make sure there's no text following it
                        val trailingRecipientText = text.toString()
                            .substring(recipientsSpan.getSpanEnd(cs))
                        if (trailingRecipientText.trim { it <= ' ' }.isEmpty())
                        {
                            // Until the flag is set, a backspace here only sets it. The count is
                            // then reset below.
                            if (owner.contactsEntryView.canBackspaceLastSpan)
                            {
                                SelectContactsBarFragment.LOG.debug("Highlighted last recipient with backspace")
                                owner.highlightLastRecipient(true)
                                // Returning before the reset leaves the count at 1, so the next
                                // DEL reaches the removal branch.
                                return false
                            }
                            owner.contactsEntryView.canBackspaceLastSpan = true
                        }
                    }
                }
                else if (owner.contactsEntryView.backspaceCount == 2)
                {
                    SelectContactsBarFragment.LOG.debug("Removed recipient with second backspace")
                    val rArray = owner.recipients.toTypedArray()
                    // The element removed is the last one in the collection's iteration order.
                    owner.recipients.remove(rArray[owner.recipients.size - 1])
                    owner.refreshRecipientSpans()
                }
                // Also reached when the count is 1 but nothing was highlighted, so the cycle
                // starts over.
                owner.contactsEntryView.backspaceCount = 0
            }
        }
        return false
    }
}
