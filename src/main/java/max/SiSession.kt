package max

/**
 * A service instance that also tells which domain the mailbox's line is in. BgContactsSyncer
 * syncs business group contacts only when [domain] is "bgLine".
 */
class SiSession(name: String, parameters: CommandContext) : IndicationDataCommand(name, parameters) {
    /** The "Domain" of the last data received, or null before any arrives or when it is empty. */
    val domain: String?
        get() = data?.optString("Domain")?.takeIf { it.isNotEmpty() }
}
