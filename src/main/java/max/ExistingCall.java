package max;

/**
 * A click-to-dial call started by CtdCallService: its numbers and its last CTD status code. Read
 * and written under its own monitor.
 */
public final class ExistingCall {
    public final String sourceNumber;
    public final String targetNumber;
    /** The last status from a CTD_STATUS_CHANGED broadcast; 0 until one arrives. */
    public int status;

    public ExistingCall(String sourceNumber, String targetNumber) {
        this.sourceNumber = sourceNumber;
        this.targetNumber = targetNumber;
    }

    /** Calling the source (2), calling the target (5) and connected (8) are the ongoing states. */
    public boolean isActive() {
        return status == 2 || status == 5 || status == 8;
    }
}
