/*
 * Wraps request execution so that each call reports the SSL pinning outcome for one interface. On
 * success, the interface is marked true in the view model's status map, which is then flushed. On
 * SSLPeerUnverifiedException, an analytics event is sent and the pinned keys are logged; the
 * failure is recorded unless the interface is the analytics one, and the exception is rethrown.
 * The view model is resolved lazily from the global Koin container.
 */
package max

import org.koin.core.context.GlobalContext
import org.koin.core.component.KoinComponent
import org.koin.core.Koin

import javax.net.ssl.SSLPeerUnverifiedException

/**
 * Records, for each HTTP interface, whether SSL pinning succeeded or failed, and reports
 * pinning failures to analytics.
 */
open class SslPinningStatusReportingRequester(@JvmField val httpInterface: BrandingParams) : KoinComponent {

    companion object {
        @JvmField
        val logger = TaggedLogger(SslPinningStatusReportingRequester::class.java)
    }

    /**
     * This is resolved on the first report, so Koin must be started before then; SYNCHRONIZED
     * means concurrent requests share one instance.
     */
    @JvmField
    val lazyReporter: Lazy<SslPinningViewModel> =
        lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getKoin().get<SslPinningViewModel>() }

    fun reportPinningFailure() {
        GlobalContext.get().get<AnalyticsTracker>().sendEventWithParam(
            "SSL pinning failed",
            "Interface",
            "HTTP - $httpInterface",
        )

        val builder = StringBuilder("SSL Pinning failure on the ").append(httpInterface)
            .append(" interface, pinned keys are: ")
        CommonUtils.appendAndLog(builder, httpInterface.pinnedKeys?.keys?.joinToString(" "), logger)
        // A failure on the analytics interface only produces the event and the log, and is not
        // recorded in the view model.
        if (httpInterface !is BrandingParams.AnalyticsInterface) {
            logger.info("Pinning failure was not on analytics interface")
            lazyReporter.value.recordFailure(httpInterface.toString())
        }
    }

    fun reportPinningSuccess() {
        lazyReporter.value.apply {
            // The key is the interface's toString(), the same key that recordFailure receives.
            statuses[httpInterface.toString()] = true
            flush()
        }
        if (httpInterface.pinnedKeys != null) {
            logger.info("SSL Pinning success on the $httpInterface interface.")
        }
    }

    /**
     * Callers should wrap their request execution in this method to provide common SSL pinning failure/success
     * reporting
     */
    suspend fun <T> suspendExecuteRequestAndReportSslPinningStatus(block: suspend () -> T): T {
        return try {
            val result = block.invoke()
            reportPinningSuccess()
            result
        } catch (e: SSLPeerUnverifiedException) {
            reportPinningFailure()
            throw e
        }
    }

    override fun getKoin(): Koin = GlobalContext.get()
}
