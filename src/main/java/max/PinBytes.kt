package max

import java.security.MessageDigest
import java.security.cert.X509Certificate

/**
 * One certificate pin: the SHA-256 hash of a public key.
 */
class PinBytes(val bytes: ByteArray) {

    /** True when this pin is the hash of the certificate's public key. */
    fun matches(certificate: X509Certificate): Boolean {
        val hash = MessageDigest.getInstance("SHA-256").digest(certificate.publicKey.encoded)
        return MessageDigest.isEqual(hash, bytes)
    }

    override fun toString(): String = bytes.joinToString("") { String.format("%02x", it.toInt() and 0xff) }

    companion object {
        /** Throws IllegalArgumentException for an odd length or a character that is not hex. */
        @JvmStatic
        fun fromHex(hex: String): PinBytes {
            require(hex.length % 2 == 0) { "Odd length hex: $hex" }
            val bytes = ByteArray(hex.length / 2)
            for (i in bytes.indices) {
                val high = Character.digit(hex[i * 2], 16)
                val low = Character.digit(hex[i * 2 + 1], 16)
                require(high >= 0 && low >= 0) { "Not hex: $hex" }
                bytes[i] = ((high shl 4) or low).toByte()
            }
            return PinBytes(bytes)
        }
    }
}
