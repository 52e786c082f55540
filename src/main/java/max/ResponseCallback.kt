package max

import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.koin.core.context.GlobalContext

/**
 * One request to the CommPortal server and the handling of its reply. send runs the request on the
 * variant holder's HTTP client; a 2xx reply goes to handleResponse, any other to handleError.
 * Exceptions thrown by the handlers (SessionExpiredException, IOException, JSONException ...) reach
 * send's caller unchanged.
 */
abstract class ResponseCallback(
    @JvmField val commPortalSession: CommPortalConnection,
    @JvmField val sessionId: String?
) {
    /** Set when the last send failed in a way worth sending again (see handleErrorResponse). */
    @JvmField
    var retry = false

    /** Set by handleErrorResponse when it has dealt with a failed reply. */
    @JvmField
    var errorHandled = false

    /** The holder whose HTTP client runs the request. */
    open fun getVariantHolder(): BrandedInstanceHolder.BrandVariantHolder =
        GlobalContext.get().get<BrandedInstanceHolder.BrandVariantHolder.PrimaryVariantHolder>()

    /** Read timeout for the request, in milliseconds. */
    open fun getTimeout(): Long = 30_000L

    /** Whether a server-side failure (5xx) should be sent again. */
    open fun shouldRetry(): Boolean = true

    fun send(request: Request) {
        retry = false
        errorHandled = false
        // The holder builds its client with interval as the read timeout.
        val response = getVariantHolder().getInstance(interval = getTimeout()).execute(request)
        response.use {
            if (it.isSuccessful) {
                handleResponse(it)
            } else {
                handleError(it)
            }
        }
    }

    @Throws(Exception::class)
    abstract fun handleResponse(response: Response)

    /**
     * A reply with a non-2xx status. Errors handleErrorResponse does not deal with end the request
     * with TryLaterException.
     */
    @Throws(Exception::class)
    open fun handleError(response: Response) {
        handleErrorResponse(response)
        if (!errorHandled) {
            throw TryLaterException()
        }
    }

    /**
     * 401 or a sessionExpired error ends the session (SessionExpiredException); 403 is refused
     * credentials (BadCredentialsException); a 5xx reply is marked for retry when shouldRetry.
     */
    @Throws(VvmException::class)
    fun handleErrorResponse(response: Response) {
        val code = response.code
        val text = response.body?.string()
        var errors: JSONArray? = null
        try {
            errors = if (text.isNullOrEmpty()) null else JSONObject(text).optJSONArray("errors")
        } catch (e: JSONException) {
            LOG.warn("Error reply is not JSON")
        }
        LOG.warn("Request failed with HTTP $code, errors: $errors")
        if (code == 401) {
            throw SessionExpiredException(sessionId)
        }
        if (errors != null) {
            handleErrors("HTTP $code", errors, sessionId)
        }
        if (code == 403) {
            throw BadCredentialsException()
        }
        if (code >= 500 && shouldRetry()) {
            retry = true
            errorHandled = true
        }
    }

    /**
     * Errors reported in a reply body, as [{"type": ...}]. A sessionExpired error ends the session;
     * the others are logged.
     */
    @Throws(SessionExpiredException::class)
    fun handleErrors(dataType: String, errors: JSONArray, sessionId: String?) {
        for (i in 0 until errors.length()) {
            val error = errors.optJSONObject(i)
            val type = error?.optString("type")
            if (type == "sessionExpired") {
                throw SessionExpiredException(sessionId)
            }
            LOG.error("Error for $dataType: $error")
        }
    }

    companion object {
        @JvmField
        val LOG = TaggedLogger(ResponseCallback::class.java)
    }
}
