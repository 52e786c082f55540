package max

/**
 * The SubscriberFMFM indication: the subscriber's find-me-follow-me settings as last received from the server.
 */
class SubscriberFmfmCommand(parameters: CommandContext) : IndicationDataCommand("SubscriberFMFM", parameters)
