package max

/**
 * How long one COMET poll may be held open by the server, and the extra time the client waits
 * on top of that before giving up on the reply (both in milliseconds).
 */
class PollDiscovery(@JvmField val pollDuration: Long, @JvmField val timeoutMargin: Long)
