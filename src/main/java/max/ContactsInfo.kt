package max

import java.util.Observable

/**
 * Contact data handed to WorkRequestManager.kick (flag 2^20); the shared copy tells its observers
 * each time new data is put in.
 */
class ContactsInfo : Observable(), SettingsCallbacks {
    @JvmField
    var d: String? = null
    @JvmField
    var e: String? = null
    @JvmField
    var f: String? = null
    private var callback: SettingsCallbacks.SendCallback? = null

    override fun getSendCallback(): SettingsCallbacks.SendCallback? = callback

    fun setCallback(callback: SettingsCallbacks.SendCallback?) {
        this.callback = callback
    }

    /** A copy of the current data. */
    fun snapshot(): ContactsInfo {
        val copy = ContactsInfo()
        copy.d = d
        copy.e = e
        copy.f = f
        return copy
    }

    fun notifyChanged(data: ContactsInfo) {
        setChanged()
        notifyObservers(data)
    }
}
