/*
 * Talks to a CommPortal server over Retrofit, using a pinned OkHttp client and a Moshi converter.
 * Every public call goes through performSIRequest, which checks in turn the cached session value,
 * whether the request is enabled and whether the server supports the request's version, and only
 * then runs the network block on a dispatcher. The session value and the server version both come
 * from the shared CommPortalSession repository and are read again on each call. forwardVoicemail
 * chains two requests: it posts the voicemail, then fetches the voicemail messages to look for
 * update errors.
 */
package max

import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import kotlin.Unit

import com.cysadex.network.si.responses.SIBodyVoicemailToForward
import com.cysadex.network.si.responses.SIResponseAllSIObjects
import com.cysadex.network.si.responses.SIResponseSIObject
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import max.Result.Failure
import max.Result.Success
import max.SubscriberRequest.MessageToSendRequest
import max.SubscriberRequest.VoicemailMessagesRequest
import max.UpdateFailure.Canceled
import max.UpdateFailure.Disconnected
import max.UpdateFailure.UnsupportedVersion
import max.UpdateFailure.UpdateError
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

class CommPortalService(httpInterface: BrandingParams,
                        brandingUtils: BrandingUtils,
                        private val commPortalSessionRepository: CommPortalSession,
                        pinnedOkHttpClientBuilder: SessionFactory
) : SslPinningStatusReportingRequester(httpInterface), KoinComponent {

    /**
     * Read through Koin rather than from the brandingUtils parameter, and used as our own SI
     * version for version resolution and support checks.
     */
    private val siVersion: ProtocolVersion = ProtocolVersion(get<BrandingUtils>().siVersion)
    private val siEnabled: Boolean = true

    private val CONNECT_TIMEOUT = 30000L //set to 30s
    private val READ_TIMEOUT = 30000L //set to 30s

    /**
     * Every API call shares this one client, built with SSL reporting on and both timeouts at 30
     * seconds.
     */
    private val httpClient: OkHttpClient = pinnedOkHttpClientBuilder.build(enableSslReporting = true, connectTimeout = CONNECT_TIMEOUT, readTimeout = READ_TIMEOUT)

    /**
     * The same Moshi instance serializes posted bodies and parses fetched data, including the
     * adapters built by hand below.
     */
    internal val moshi = Moshi.Builder()
            .add(NullSafeAdapterFactory())
            .build()

    internal val api: CommPortalApi

    private val baseUrl: String = brandingUtils.commPortalUrl!!.toString().let {
        if (it.endsWith("/")) {
            it
        } else {
            "$it/"
        }
    }

    /**
     * The scalars converter is registered first, so String bodies and String results are passed
     * through as raw text instead of being quoted by Moshi. For postData this means the JSON built
     * by hand is sent unchanged.
     */
    private var retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(httpClient)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()

    /**
     * The path value is joined straight onto "session", so a sessionId of "abc" gives
     * "sessionabc/data.js".
     */
    interface CommPortalApi {
        @Multipart
        @POST("session{sessionId}/voicemail.wav")
        suspend fun uploadVoicemail(@Path("sessionId") sessionId: String,
                                    @Query("filename") filename: String,
                                    @Query("version") siVersion: String,
                                    @Part file: MultipartBody.Part): ResponseBody

        @GET("session{sessionId}/data.js")
        suspend fun fetchData(@Path("sessionId") sessionId: String,
                              @Query("version") siVersion: String,
                              @Query("data") siName: String,
                              @Query("returnerrorsnow") returnErrors: Boolean): String?

        @Headers("Content-Type: application/json")
        @POST("session{sessionId}/data.js")
        suspend fun postData(@Path("sessionId") sessionId: String,
                             @Query("version") siVersion: String,
                             @Body data: String,
                             @Query("returnerrorsnow") returnErrors: Boolean): String?
    }

    init {
        // This runs after retrofit is initialized, because property initializers and init blocks
        // run in declaration order.
        val proxy = retrofit.create(CommPortalApi::class.java)

        api = proxy
    }

    private val serverVersion: ProtocolVersion?
        get() = commPortalSessionRepository.version

    suspend fun forwardVoicemail(siBodyVoicemailToForward: SIBodyVoicemailToForward, returnErrors: Boolean): Result<Unit?, UpdateFailure> {
        val voicemailResponse: Result<Unit?, UpdateFailure> = performSIRequest(MessageToSendRequest.INSTANCE) {

            val siVersion = resolveVersion(MessageToSendRequest.INSTANCE)
            // The body is wrapped as a list holding one SI object, named after the request, and is
            // serialized with an adapter for that generic type.
            val receivedJson = SIResponseAllSIObjects(listOf(SIResponseSIObject(siBodyVoicemailToForward, MessageToSendRequest.INSTANCE.name)))
            val type = Types.newParameterizedType(
                    SIResponseAllSIObjects::class.java,
                    SIBodyVoicemailToForward::class.java
            )
            val adapter = moshi.adapter<SIResponseAllSIObjects<SIBodyVoicemailToForward>>(type)
            val jsonBody = adapter.toJson(receivedJson)
            // The reply is discarded. When no exception is thrown the block yields null, so a
            // successful post becomes Success(null).
            api.postData(sessionId = sessionIdOf(this)!!, siVersion = siVersion.version, data = jsonBody, returnErrors = returnErrors)
            null
        }

        // If the we failed to post our voicemail to commportal then return the error message at this point.
        if (voicemailResponse !is Success) {
            return voicemailResponse
        }


        // The voicemail was posted, so now request the voicemail messages and check the response for update errors.
        val siIndication = performSIRequest(VoicemailMessagesRequest.INSTANCE) {
            val siVersion = resolveVersion(VoicemailMessagesRequest.INSTANCE)
            // A second request under its own checks, which can fail on its own even though the
            // post succeeded.
            val json = api.fetchData(sessionId = sessionIdOf(this)!!, siVersion = siVersion.version, siName = VoicemailMessagesRequest.INSTANCE.name, returnErrors = false)
            moshi.adapter<SIResponseAllSIObjects<Any>>(Types.newParameterizedType(SIResponseAllSIObjects::class.java, Any::class.java)).fromJson(json)
        }

        // A null parse result or an empty error list falls through, so the earlier Success(null)
        // is returned.
        when (siIndication) {
            is Success -> {
                val errors = siIndication.data?.errors
                if (errors?.isNotEmpty() == true) {
                    LOG.error("Update errors were present in the response: $errors")
                    return Failure(UpdateError(errors))
                }
            }
            is Failure -> return siIndication
        }

        return voicemailResponse
    }

    /**
     * Runs a cover note upload under the same session and version checks as the forward itself.
     */
    suspend fun execute(request: CoverNoteUploadRequest): Result<ResponseBody, UpdateFailure> =
        performSIRequest(MessageToSendRequest.INSTANCE) {
            request.upload(sessionIdOf(this)!!, resolveVersion(MessageToSendRequest.INSTANCE).version)
        }

    /**
     * Fetches the request's SI object. Its type is the type argument the request's class gives
     * SubscriberRequest, e.g. SIResponseAdditionalIdentityList.
     */
    suspend fun <T> executeRequest(request: SubscriberRequest<T>): Result<SIResponseAllSIObjects<T>?, UpdateFailure> =
        performSIRequest(request) {
            // The data type comes from reflection on the request's direct superclass. A class that
            // extends SubscriberRequest<X> directly gives X. A class that does not extend a
            // parameterized type directly makes the cast throw.
            val json = api.fetchData(sessionId = sessionIdOf(this)!!, siVersion = resolveVersion(request).version,
                                     siName = request.name, returnErrors = false)
            val dataType = (request.javaClass.genericSuperclass as java.lang.reflect.ParameterizedType).actualTypeArguments[0]
            moshi.adapter<SIResponseAllSIObjects<T>>(Types.newParameterizedType(SIResponseAllSIObjects::class.java, dataType)).fromJson(json)
        }

    internal fun resolveVersion(request: SubscriberRequest<*>): ProtocolVersion {
        // The request's versionPolicy chooses between the server version (possibly null) and our
        // own siVersion.
        return ProtocolVersion.resolve(request.versionPolicy, serverVersion, siVersion)
    }



    /**
     * The checks run in a fixed order: session, enabled, version. Each returns its own Failure,
     * and no network work happens before all three pass. Exceptions thrown by block are not caught
     * here and reach the caller.
     */
    internal suspend fun <T, U> performSIRequest(request: SubscriberRequest<T>,
                                                dispatcher: CoroutineDispatcher = Dispatchers.IO,
                                                block: suspend () -> U
    ): Result<U, UpdateFailure> {

        // This takes the same lock as sessionIdOf, so the check and the later read use the same
        // guarded access.
        val sessionId = synchronized(this) { commPortalSessionRepository.cachedVersion }

        if (sessionId == null) {
            LOG.warn("Enable to make request as no session id  -  ${request.name}")
            return Failure(Disconnected)
        }

        if (!request.enabled) {
            LOG.warn("Not making request as SI is not supported for this subscriber  -  ${request.name}")
            return Failure(Canceled)
        }

        if (request.version != null) {

            val requestVersion = ProtocolVersion(request.version!!)
            val serverVersion = serverVersion
            // We can only perform the SI request if the SI version that server has revealed that it supports
            // is the same or newer than that required for the request, or if it matches our own SI version
            val requestSupported = serverVersion != null && requestVersion <= serverVersion || requestVersion == siVersion
            if (!requestSupported) {
                LOG.warn("Not making request as SI is not supported by the current EAS's CommPortal API version  -  ${request.name}")
                return Failure(UnsupportedVersion)
            }
        }
        // The block runs on IO by default, and its result is wrapped as Success.
        return withContext(dispatcher) {
            Success(block())
        }
    }

    companion object {
        val LOG = TaggedLogger(CommPortalService::class.java)
        /**
         * Returns the same cachedVersion value that performSIRequest checks for null, which is why
         * callers apply !! inside the block.
         */
        internal fun sessionIdOf(commPortalService: CommPortalService) = synchronized(commPortalService) { commPortalService.commPortalSessionRepository.cachedVersion }
    }

}
