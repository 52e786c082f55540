package max;

/**
 * Progress of moving a call into a meeting (the uplift), as the call overlay shows it.
 */
public enum UpliftState {
    STARTING_MEETING(true),
    CONNECTING_AUDIO(true),
    SUCCESS(false),
    FAILED(false),
    FAILED_DEVICE_LOCKED(false);

    /** True while the uplift is still under way, so its status message is showing. */
    public final boolean inProgress;

    UpliftState(boolean inProgress) {
        this.inProgress = inProgress;
    }
}
