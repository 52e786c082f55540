package max

import android.content.Context

/**
 * Reads the diverting party from a SIP Diversion header. With several diversions the first
 * (most recent) one is used.
 */
class DiversionParser(private val context: Context, private val diversion: String) {

    /** The diverting number when the header has one, else its display name, else null. */
    fun parse(): Identifier? {
        val parsed = RemoteNumberParser(context, diversion)
        parsed.number?.takeIf { it.isNotEmpty() }?.let { return Identifier.Number(it) }
        parsed.name?.let { return Identifier.Name(it) }
        return null
    }
}
