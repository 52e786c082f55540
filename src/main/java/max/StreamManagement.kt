package max

import org.jivesoftware.smack.XMPPException
import org.jivesoftware.smack.packet.Packet
import org.jivesoftware.smack.packet.Presence

/**
 * Stream management (XEP-0198) for one connection. Smack 3.2.1 parses neither the "sm" stream
 * feature nor the "enabled", "a" and "resumed" answers, so the server's support cannot be seen:
 * the feature reports itself unavailable and callers take their path without acks (delivery state
 * 1 at once, normal reconnect backoff).
 */
class StreamManagement(val connection: XmppConnection) {

    /** Told about acked and dropped packets and about a resumed stream. */
    interface AckListener {
        fun onPacketAcked(packet: Packet)
        fun onPacketDropped(packet: Packet)
        fun onStreamResumed()
    }

    /** Outgoing stanzas between ack requests. */
    var ackRequestInterval: Int = 0

    /** True once the server has confirmed "enabled"; never seen through Smack 3.2.1. */
    var enabled: Boolean = false

    /** True when the server advertised the "sm" feature; never seen through Smack 3.2.1. */
    val isSupported: Boolean
        get() = false

    fun enable() {
        LOG.info("Stream management not available on this connection")
    }

    /** Only an enabled stream can be resumed. */
    fun isStreamResumable(): Boolean = enabled

    /** Connects the shut-down connection again off the calling thread. */
    fun reconnect() {
        Thread {
            try {
                connection.connect()
            } catch (e: XMPPException) {
                LOG.warn("Reconnect failed: $e")
            }
        }.start()
    }

    companion object {
        val LOG = TaggedLogger(StreamManagement::class.java)

        /** Namespaces accepted for stream management, in the order added. */
        val namespaces = ArrayList<String>()

        @JvmStatic
        fun addNamespace(namespace: String) {
            synchronized(namespaces) {
                if (!namespaces.contains(namespace)) namespaces.add(namespace)
            }
        }
    }
}
