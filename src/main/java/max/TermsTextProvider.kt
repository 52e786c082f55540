package max

/**
 * Gives the location of a bundled text page by name; TermsActivity loads it in a WebView with
 * file access allowed.
 */
class TermsTextProvider {
    fun getText(name: String): String = "file:///android_asset/$name.html"
}
