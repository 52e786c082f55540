/*
 * Fetches service-indication data for a subscriber request and uses Moshi to parse the JSON into
 * SIResponseAllSIObjects parameterized with List.
 */
package max

import com.cysadex.network.si.responses.SIResponseAllSIObjects
import com.squareup.moshi.Types

suspend fun CommPortalService.invokeServiceIndication(request: SubscriberRequest<*>, forceRefresh: Boolean): SIResponseAllSIObjects<Any> {
    val versionToUse = resolveVersion(request)
    // This !!, and the one on the parse result, throw NullPointerException on a missing session id
    // or null JSON.
    val response = api.fetchData(CommPortalService.sessionIdOf(this)!!, versionToUse.version, request.name, forceRefresh)
    val type = Types.newParameterizedType(SIResponseAllSIObjects::class.java, List::class.java)
    val adapter = moshi.adapter<SIResponseAllSIObjects<Any>>(type)
    return adapter.fromJson(response)!!
}
