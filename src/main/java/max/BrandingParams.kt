package max

/**
 * One HTTP interface of the app. Each nested type is one interface, built from the BrandingUtils
 * the Koin scope holds. Its string form names the interface in logs and pinning reports.
 */
sealed class BrandingParams(@JvmField val brandingUtils: BrandingUtils) {

    /**
     * Pinned public keys per host name. The branding gives none, so no interface pins
     * certificates.
     */
    open val pinnedKeys: Map<String, List<String>>? = null

    /** SSL pinning status is reported by default only where pins are in force. */
    open val defaultFlag: Boolean
        get() = pinnedKeys != null

    override fun toString(): String = javaClass.simpleName

    class BrandVariantParams(brandingUtils: BrandingUtils) : BrandingParams(brandingUtils)
    class PrimaryBrandingParams(brandingUtils: BrandingUtils) : BrandingParams(brandingUtils)
    class SecondaryBrandingParams(brandingUtils: BrandingUtils) : BrandingParams(brandingUtils)
    class QuaternaryBrandingParams(brandingUtils: BrandingUtils) : BrandingParams(brandingUtils)
    class SenaryBrandingParams(brandingUtils: BrandingUtils) : BrandingParams(brandingUtils)
    class ConnectivityStateFactory(brandingUtils: BrandingUtils) : BrandingParams(brandingUtils)
    class AnalyticsInterface(brandingUtils: BrandingUtils) : BrandingParams(brandingUtils)
    class ExceptionInitialiserParams(brandingUtils: BrandingUtils) : BrandingParams(brandingUtils)
    class OtherBackendParams(brandingUtils: BrandingUtils) : BrandingParams(brandingUtils)
    class OtherBrandId(brandingUtils: BrandingUtils) : BrandingParams(brandingUtils)
    class AdditionalParams(brandingUtils: BrandingUtils) : BrandingParams(brandingUtils)
}
