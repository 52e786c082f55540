package max

/**
 * The Msph_Subscriber_CollaborationMeeting indication: the subscriber's scheduled meeting as last
 * received from the server.
 */
class SubscriberCollaborationMeetingCommand(parameters: CommandContext) : IndicationDataCommand("Msph_Subscriber_CollaborationMeeting", parameters)
