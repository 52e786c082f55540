package max

/**
 * The Meta_BusinessGroup_DialingPlan_NamedShortCodesList indication: the business group's named
 * short codes as last received from the server.
 */
class BgDialingPlanCommand(parameters: CommandContext) : IndicationDataCommand("Meta_BusinessGroup_DialingPlan_NamedShortCodesList", parameters)
