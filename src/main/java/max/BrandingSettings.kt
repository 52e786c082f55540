/*
 * View model that holds a branding utilities reference, two settable live data holders and a
 * shared tagged logger.
 */
package max

class BrandingSettings(@JvmField val brandingUtils: BrandingUtils) : BaseViewModel() {
    @JvmField
    val pendingUpdates = SettableLiveData<Any>()

    @JvmField
    val observers = SettableLiveData<Any>()

    companion object {
        @JvmField
        val LOG = TaggedLogger(BrandingSettings::class.java)
    }
}
