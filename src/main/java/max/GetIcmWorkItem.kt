package max

/**
 * Fetches the contact groups and the ICM settings that name them (main work flag 2^12).
 */
class GetIcmWorkItem(parameters: WorkItemParameters) :
    BaseWorkItem(parameters, "GetICMWorkItem", 4096L, parameters.syncThread.quotaItems)
