package max

import android.text.Spanned
import androidx.core.text.HtmlCompat

/** Parses this HTML text into styled text. */
fun String.fromHtml(): Spanned = HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY)
