package max

/**
 * A command a mailbox sync thread holds until it can be sent to the server.
 */
interface PendingCommand
