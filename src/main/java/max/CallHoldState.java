package max;

/**
 * The hold state a tracked call was asked to be in. held says whether PJSUA should hold the
 * call's media in that state.
 */
public enum CallHoldState {
    ACTIVE(false),
    /** Active and merged with another call. */
    ACTIVE_THREE_WAY(false),
    /** Held by the user. */
    HELD_USER(true),
    /** Held by the user, then put in the background when another call was switched to. */
    HELD_USER_BACKGROUND(true),
    /** Held by the app because another VoIP call was switched to. */
    HELD_VOIP(true),
    /** Held because a cellular call interrupted it. */
    HELD_CELL(true);

    public final boolean held;

    CallHoldState(boolean held) {
        this.held = held;
    }
}
