package max

import android.content.Context

/**
 * Gives the branded web page for a page name: "about" reads BRAND_ABOUT_URL, "license" reads
 * BRAND_LICENSE_URL ("" when the brand has none).
 */
class UrlProvider(private val context: Context) {

    fun getUrl(page: String): String {
        val id = context.resources.getIdentifier("BRAND_${page.uppercase()}_URL", "string", context.packageName)
        return if (id == 0) "" else context.getString(id)
    }
}
