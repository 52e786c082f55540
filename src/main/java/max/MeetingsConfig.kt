package max

/**
 * Meetings configuration looked up from Koin by ClassOfService.validate(); its caller uses no
 * members.
 */
class MeetingsConfig
