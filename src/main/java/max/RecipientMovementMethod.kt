package max

import android.text.method.LinkMovementMethod

/**
 * Lets taps on the recipient chips of the contacts bar reach their ClickableSpans. One instance
 * is shared, made on first use by the bar.
 */
class RecipientMovementMethod : LinkMovementMethod() {
    companion object {
        @JvmStatic
        var instance: RecipientMovementMethod? = null
    }
}
