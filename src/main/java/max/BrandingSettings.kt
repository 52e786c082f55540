package max

/**
 * Pairs the injected BrandingUtils with two observable data holders.
 */
class BrandingSettings(@JvmField val brandingUtils: BrandingUtils) : BaseViewModel() {
    @JvmField
    val pendingUpdates = ObservableData<Any>()

    @JvmField
    val observers = ObservableData<Any>()

    companion object {
        @JvmField
        val LOG = TaggedLogger(BrandingSettings::class.java)
    }
}
