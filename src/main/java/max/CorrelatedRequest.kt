/*
 * Defines a closed set of request kinds, each pairing a fixed relative path with a JSON body and
 * an optional send callback. Subclasses pass their correlators up to the base constructor, which
 * builds the body once, when the object is created. The BYOD request skips the correlators and
 * supplies its own body holding a number. getRequestPath() and payloadJson together describe one
 * request.
 */
package max

import org.koin.core.context.GlobalContext
import org.koin.core.component.KoinComponent
import org.koin.core.Koin

import org.json.JSONObject

sealed class CorrelatedRequest(
    correlator: String?,
    grCorrelator: String?,
    val listener: SettingsCallbacks.SendCallback?

) : KoinComponent {
    private val mailboxManager by lazy {
        getKoin().get(MailboxManager::class, null, null) as MailboxManager
    }

    /**
     * Keys are added only for non-null arguments. For example, a null correlator with grCorrelator
     * "g1" gives {"grCorrelator":"g1"}, and two nulls give "{}".
     */
    open val payloadJson: String = JSONObject().apply {
        if (correlator != null) {
            put("correlator", correlator)
        }
        if (grCorrelator != null) {
            put("grCorrelator", grCorrelator)
        }
    }.toString()

    override fun getKoin(): Koin {
        return GlobalContext.get()
    }

    abstract fun getRequestPath(): String

    class UpliftPrepareRequest(correlator: String?, grCorrelator: String?, listener: SettingsCallbacks.SendCallback?)
        : CorrelatedRequest(correlator, grCorrelator, listener) {
        override fun getRequestPath(): String = path
        private val path = "uplift-prepare"
    }

    class UpliftExecuteRequest(correlator: String?, grCorrelator: String?, listener: SettingsCallbacks.SendCallback?)
        : CorrelatedRequest(correlator, grCorrelator, listener) {
        override fun getRequestPath(): String = path
        private val path = "uplift-execute"
    }

    /**
     * Attended transfer never sends a correlator, so its body can only hold grCorrelator.
     */
    class CallTransferAttendedRequest(grCorrelator: String?, listener: SettingsCallbacks.SendCallback?)
        : CorrelatedRequest(null, grCorrelator, listener) {
        override fun getRequestPath(): String = path
        private val path = "call-transfer/attended"
    }

    /**
     * BYOD prepare-for-call sends the number about to be dialled; it has no correlators.
     */
    class ByodPrepareForCallRequest(number: String?, listener: SettingsCallbacks.SendCallback?)
        : CorrelatedRequest(null, null, listener) {
        /**
         * org.json's put removes the key when the value is null, so a null number gives "{}". The
         * base class still builds its own empty body, but this override is the one that callers
         * read.
         */
        override val payloadJson: String = JSONObject().put("number", number).toString()
        override fun getRequestPath(): String = path
        private val path = "byod-prepare-for-call"
    }
}
