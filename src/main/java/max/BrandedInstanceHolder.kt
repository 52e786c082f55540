/*
 * Keeps one lazily built OkHttpRequestCall per holder, with each concrete subclass supplying its
 * own BrandingParams. The first getInstance call resolves a SessionFactory from the global Koin
 * container, passing the holder's params as parameters. It then builds a request call from the
 * factory's result and those same params, and caches it in instance. ResettingVariantHolder is the
 * only subclass that overrides getInstance: it shuts down and rebuilds the call on every request.
 */
package max

import org.koin.core.context.GlobalContext
import org.koin.core.component.KoinComponent
import org.koin.core.Koin
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.parameter.parametersOf

sealed class BrandedInstanceHolder(private val params: BrandingParams) : KoinComponent {
    companion object {
        private val LOG = TaggedLogger(BrandedInstanceHolder::class.java)
    }

    /**
     * Resolved from Koin at most once per holder, on first access to value, and guarded by a lock,
     * so concurrent first calls share one SessionFactory.
     */
    val instanceLazy: Lazy<SessionFactory>

    init {
        // Created here rather than inside the lambda; params is already set by the primary
        // constructor, so it is available during init.
        val parameters = InstanceFactory(this)
        instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            getKoin().get<SessionFactory>(null, parameters)
        }
    }

    @JvmField
    var instance: OkHttpRequestCall? = null

    /**
     * Generates Java overloads so callers can omit trailing arguments; an omitted refresh falls
     * back to params.defaultFlag.
     */
    @JvmOverloads
    open fun getInstance(
            refresh: Boolean = params.defaultFlag,
            timeout: Long? = null,
            interval: Long? = null
    ): OkHttpRequestCall {
        // Arguments only matter on the first build: after getInstance(true) a later
        // getInstance(false, 10) returns the same cached call built with true.
        if (instance == null) {
            instance = OkHttpRequestCall(instanceLazy.value.build(refresh, timeout, interval), params)
        }
        return instance!!
    }

    sealed class BrandVariantHolder(brandingUtils: BrandingUtils) : BrandedInstanceHolder(BrandingParams.BrandVariantParams(brandingUtils)) {
        class PrimaryVariantHolder(brandingUtils: BrandingUtils) : BrandVariantHolder(brandingUtils)
        class SecondaryVariantHolder(brandingUtils: BrandingUtils) : BrandVariantHolder(brandingUtils)
        class TertiaryVariantHolder(brandingUtils: BrandingUtils) : BrandVariantHolder(brandingUtils)
        /**
         * Unlike its siblings, this holder never reuses a call across getInstance calls.
         */
        class ResettingVariantHolder(brandingUtils: BrandingUtils) : BrandVariantHolder(brandingUtils) {
            override fun getInstance(
                refresh: Boolean,
                timeout: Long?,
                interval: Long?
            ): OkHttpRequestCall {
                if (instance != null) {
                    LOG.info("Shutdown old instance")
                    // The old call is cancelled and shut down before the reference is dropped, so
                    // it does not keep running next to the new one.
                    instance!!.cancelAndShutdown()

                    // Discard the current instance and recreate to a new one always
                    instance = null
                }
                // With instance now null, the base method always builds a fresh call from the
                // arguments passed here.
                return super.getInstance(refresh, timeout, interval)
            }
        }
    }
    
    class PrimaryBrandHolder(brandingUtils: BrandingUtils) : BrandedInstanceHolder(BrandingParams.PrimaryBrandingParams(brandingUtils))
    class SecondaryBrandHolder(brandingUtils: BrandingUtils) : BrandedInstanceHolder(BrandingParams.SecondaryBrandingParams(brandingUtils))
    class SenaryBrandHolder(brandingUtils: BrandingUtils) : BrandedInstanceHolder(BrandingParams.SenaryBrandingParams(brandingUtils))
    class QuaternaryBrandHolder(brandingUtils: BrandingUtils) : BrandedInstanceHolder(BrandingParams.QuaternaryBrandingParams(brandingUtils))
    class QuinaryBrandHolder(brandingUtils: BrandingUtils) : BrandedInstanceHolder(BrandingParams.ConnectivityStateFactory(brandingUtils))

    override fun getKoin(): Koin = GlobalContext.get()

    /** Koin parameters for the SessionFactory lookup: the asking holder's BrandingParams. */
    private class InstanceFactory(private val holder: BrandedInstanceHolder) : () -> DefinitionParameters {
        override fun invoke(): DefinitionParameters = parametersOf(holder.params)
    }
}
