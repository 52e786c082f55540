/*
 * Fetches a subscriber's service indication data as a JSON string and decodes it with Moshi into a
 * generic response type. The parameterized type is built at runtime because generic type arguments
 * are erased.
 */
package max

import com.cysadex.network.si.responses.SIResponseAdditionalIdentityList
import com.cysadex.network.si.responses.SIResponseAllSIObjects

/**
 * Fetches the service indication objects and parses the JSON response.
 */
suspend fun serviceIndication(
    commPortalService: CommPortalService,
    subscriberRequest: SubscriberRequest<*>,
    useCache: Boolean): SIResponseAllSIObjects<SIResponseAdditionalIdentityList> {
    var protocolVersion = commPortalService.resolveVersion(subscriberRequest);
    // The !! throws if no session id is held, so a session must exist before this is called.
    var sessionId = CommPortalService.sessionIdOf(commPortalService)!!;
    val response = commPortalService.api.fetchData(sessionId, protocolVersion.version, subscriberRequest.name, useCache)
    // Describes SIResponseAllSIObjects<SIResponseAdditionalIdentityList> so the adapter knows the
    // element type.
    var siObjectType = ErrorReporter.newParameterizedType(SIResponseAllSIObjects::class.java,
                                       SIResponseAdditionalIdentityList::class.java)
    val adapter = commPortalService.moshi.adapter<SIResponseAllSIObjects<SIResponseAdditionalIdentityList>>(siObjectType)
    // fromJson returns null for a JSON null body, which !! turns into an exception.
    return adapter.fromJson(response)!!
}
