package max

/** The call to jump (pull) and the number of the subscriber who asks for it. */
class CallJumpData(@JvmField val number: String, @JvmField val callId: String)
