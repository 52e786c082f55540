/*
 * Asks the server for the user's additional identities and, on success, overwrites the locally
 * stored list with the result. A failed request is only logged, and the stored data stays
 * unchanged.
 */
package max

import com.cysadex.network.si.responses.SIResponseAdditionalIdentityList
import com.cysadex.network.si.responses.SIResponseAllSIObjects

/**
 * This repository will fetch additional identities for a user from server, and update the data stored locally accordingly.
 */
class AdditionalIdentitiesRepository(val additionalIdentitiesDao: AdditionalIdentityDao,
                                     val commPortalService: CommPortalService) {
    suspend fun refreshIdentities() {
        val request = SubscriberRequest.AdditionalIdentitiesRequest.INSTANCE
        when (val result = commPortalService.executeRequest(request)) {
            is Result.Success -> {
                logger.info("Successfully retrieved additional identities")
                // A null payload leaves the local store untouched, whereas a payload whose
                // identity list is null replaces the store with an empty list.
                val result2 = result.data?.data
                if (result2 != null) {
                    additionalIdentitiesDao.replaceAll(
                        result2.additionalIdentities?.map { AdditionalIdentity(it.identity) } ?: listOf())
                }
            }
            is Result.Failure -> {
                logger.warn("Failed to get additional identities, with error ${result.error}")
            }
        }
    }

    companion object {
        private val logger = TaggedLogger(
            AdditionalIdentitiesRepository::class.java
        )
    }
}
