package max

/**
 * The SubscriberDoNotDisturb indication: the subscriber's do-not-disturb settings as last received from the server.
 */
class SubscriberDoNotDisturbCommand(parameters: CommandContext) : IndicationDataCommand("SubscriberDoNotDisturb", parameters)
