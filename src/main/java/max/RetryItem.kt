package max

/**
 * A work item that fetches a fixed list of service indications from the server.
 */
class RetryItem(
    parameters: WorkItemParameters,
    name: String,
    flags: Long,
    items: List<BaseSubscriber>
) : BaseWorkItem(parameters, name, flags, items)
