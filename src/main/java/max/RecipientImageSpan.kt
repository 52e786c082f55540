package max

import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

/**
 * The chip image drawn over one recipient in the contacts bar. Its own type, so the bar can find
 * its chips among the other spans of the text.
 */
class RecipientImageSpan(drawable: Drawable) : ImageSpan(drawable)
