package max;

/**
 * Which of the engine's three system notifications a EngineNotification is, with the id it is
 * posted and cancelled under. ONGOING is the notification AppService runs in the foreground with
 * (AppService.ONGOING_NOTIFICATION_ID).
 */
public enum ChannelKind {
    ONGOING(1),
    VOICEMAIL(2),
    GENERIC(3);

    /** The notification id. */
    public final int id;

    ChannelKind(int id) {
        this.id = id;
    }
}
