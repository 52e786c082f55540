package max

/**
 * The SubscriberUncondCallForw indication: the subscriber's unconditional call forwarding settings as last received from the server.
 */
class SubscriberUncondCallForwCommand(parameters: CommandContext) : IndicationDataCommand("SubscriberUncondCallForw", parameters)
