package max

/**
 * The Meta_Subscriber_MetaSphere_MessageSecurity indication: the account's security settings
 * (security email address, email login) as last received from the server.
 */
class AccountSettingsCommand(parameters: CommandContext) : IndicationDataCommand("Meta_Subscriber_MetaSphere_MessageSecurity", parameters)
