package max

/**
 * Fetches the subscriber's BCM settings (main work flag 2^27).
 */
class GetBcmWorkItem(parameters: WorkItemParameters) :
    BaseWorkItem(parameters, "GetBCMWorkItem", 134217728L,
        listOf(parameters.account.subscriberInformation.subscriberBCM))
