package max;

/**
 * Progress of moving a call into a meeting (the uplift), as the call overlay shows it.
 */
public enum UpliftState {
    STARTING_MEETING,
    CONNECTING_AUDIO,
    SUCCESS,
    FAILED,
    FAILED_DEVICE_LOCKED
}
