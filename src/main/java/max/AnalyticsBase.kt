package max

import android.content.Context
import com.cysadex.analytics.AnalyticsEnvironment

/**
 * One analytics subscriber of AnalyticsTracker. The tracker calls logEvent, logCrash, setUserId and
 * onLogin; each subscriber implements the on/report/set hooks behind them.
 */
abstract class AnalyticsBase {

    /** The environment given in setUp; sent along with the subscriber's events. */
    lateinit var environment: AnalyticsEnvironment

    abstract fun isEnabled(): Boolean

    /** A subscriber that is not configured (for example, no endpoint) records nothing. */
    abstract fun isConfigured(): Boolean

    abstract fun start(context: Context, environment: AnalyticsEnvironment)

    abstract fun onAnalyticEvent(event: String, params: ParamsMap?, trail: EventTrail?, trace: Boolean)

    abstract fun reportCrash(caught: Boolean, code: Int, error: String?, message: String?, th: Throwable?)

    abstract fun setSubscriberId(subId: String?)

    abstract fun clearBuckets()

    open fun setUp(context: Context, environment: AnalyticsEnvironment) {
        this.environment = environment
    }

    fun logEvent(event: String, params: ParamsMap?, trail: EventTrail?, trace: Boolean) {
        if (isConfigured()) {
            onAnalyticEvent(event, params, trail, trace)
        }
    }

    fun logCrash(caught: Boolean, code: Int, error: String?, message: String?, th: Throwable?) {
        if (isConfigured()) {
            reportCrash(caught, code, error, message, th)
        }
    }

    fun setUserId(userId: String?) {
        setSubscriberId(userId)
    }

    /** Called on each subscriber after a successful login; no subscriber needs more than this. */
    open fun onLogin() {
    }

    companion object {
        /** Parameter keys that are never sent to a subscriber's server; none at present. */
        @JvmField
        val IGNORED: List<String> = emptyList()
    }
}
