package max

import android.util.Base64

/**
 * Reads the chat server's certificate pins from the provisioning data: Base 64 SHA-256 hashes of
 * the server's public key, separated by commas or white space.
 */
object PinUtils {
    /** An empty list when no pins are configured. */
    @JvmStatic
    fun parse(pins: String?): List<String> {
        if (pins == null) return emptyList()
        return pins.split(',', ' ', '\n', '\t', ';').map { it.trim() }.filter { it.isNotEmpty() }
    }

    /** Throws IllegalArgumentException when the pin is not valid Base 64. */
    @JvmStatic
    fun hex(pin: String): String {
        val bytes = Base64.decode(pin.removePrefix("sha256/"), Base64.DEFAULT)
        val hex = StringBuilder(bytes.size * 2)
        for (b in bytes) {
            hex.append(String.format("%02x", b.toInt() and 0xff))
        }
        return hex.toString()
    }
}
