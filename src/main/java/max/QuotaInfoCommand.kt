package max

/**
 * The Meta_Subscriber_MetaSphere_QuotaInfo indication: the mailbox's storage quota as last
 * received from the server.
 */
class QuotaInfoCommand(parameters: CommandContext) : IndicationDataCommand("Meta_Subscriber_MetaSphere_QuotaInfo", parameters)
