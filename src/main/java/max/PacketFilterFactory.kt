package max

import org.jivesoftware.smack.filter.PacketFilter

/** Builds the packet filter for a packet class; ImSessionManager is the one installed. */
interface PacketFilterFactory {
    fun createPacketFilter(cl: Class<*>): PacketFilter
}

/** The PacketFilterFactory set by ImSessionManager.configureSmack. */
object PacketFilterFactoryHolder {
    @JvmField
    var factory: PacketFilterFactory? = null
}
