package max

import android.content.Context
import android.net.Uri

/**
 * Reads the caller's number from a remote SIP party, for example
 * `"Alice" <sip:+15550100@example.com;user=phone>` gives `+15550100`. A withheld ("anonymous")
 * or missing user part gives a null number. The quoted display name, if any, is the name.
 */
class RemoteNumberParser(context: Context, remoteUri: String) {
    val number: String? = parse(remoteUri)
    /** The quoted display name before the URI, e.g. `Alice`; null when there is none. */
    val name: String? = NAME_PATTERN.find(remoteUri)?.groupValues?.get(1)?.takeIf { it.isNotBlank() }

    private companion object {
        private val NAME_PATTERN = Regex("^\\s*\"([^\"]*)\"")
        private val URI_PATTERN = Regex("(?:sips?:(?=[^@>]*@)|tel:)([^@;>]*)", RegexOption.IGNORE_CASE)

        fun parse(remoteUri: String): String? {
            val user = URI_PATTERN.find(remoteUri)?.groupValues?.get(1)?.let { Uri.decode(it) }
            return if (user.isNullOrBlank() || user.equals("anonymous", ignoreCase = true)) null else user
        }
    }
}
