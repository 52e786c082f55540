package max

/**
 * Call profile data handed to WorkRequestManager.kick (flag 2^8); kick also returns the shared
 * copy.
 */
class CallProfileData : SettingsCallbacks {
    @JvmField
    var b = false
    @JvmField
    var c: String? = null
    @JvmField
    var d: String? = null
    @JvmField
    var e: String? = null
    private var callback: SettingsCallbacks.SendCallback? = null

    /** True while no profile has been put in. */
    val isEmpty: Boolean
        get() = c == null && d == null

    override fun getSendCallback(): SettingsCallbacks.SendCallback? = callback

    fun setCallback(callback: SettingsCallbacks.SendCallback?) {
        this.callback = callback
    }

    /** Forgets the CTD call: source, target, call ID and callback. */
    fun reset() {
        b = false
        c = null
        d = null
        e = null
        callback = null
    }
}
