package max

/**
 * The post-dial part of a dial string, worked through step by step by CallSession.processDialString:
 * position is the next character to read, pendingDigits the run of digits to send as DTMF next.
 */
class PostDialParser(val dialString: String) {
    var position = 0
    var pendingDigits: String? = null

    /** What the next step of the dial string does. */
    enum class Action {
        END, DIAL, WAIT, PAUSE, SKIP
    }
}
