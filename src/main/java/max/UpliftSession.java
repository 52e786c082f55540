package max;

/** The meeting session a call is being moved to, from the start of the uplift until it succeeds. */
public final class UpliftSession {
    public static MeetingSession currentAttempt;
}
