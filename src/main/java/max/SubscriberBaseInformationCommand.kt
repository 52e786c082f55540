package max

/**
 * The Msph_Subscriber_BaseInformation indication: the subscriber's base information as last
 * received from the server.
 */
class SubscriberBaseInformationCommand(parameters: CommandContext) : IndicationDataCommand("Msph_Subscriber_BaseInformation", parameters)
