/*
 * A value type pairing the phone state with the connected call count. OverlayToggler reads both
 * fields to decide whether the overlay shows, and equals and hashCode compare states by value.
 */
package max;

/** What the call overlay shows from: the device phone state and the number of connected calls. */
public final class OverlayState {
    public final PhoneState phoneState;
    public final int callCount;

    public OverlayState(PhoneState phoneState, int callCount) {
        this.phoneState = phoneState;
        this.callCount = callCount;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof OverlayState)) {
            return false;
        }
        OverlayState other = (OverlayState) o;
        // phoneState is an enum, so reference comparison is enough, and a null phoneState equals
        // only another null.
        return phoneState == other.phoneState && callCount == other.callCount;
    }

    @Override
    public int hashCode() {
        // Example: a null phoneState with callCount 2 hashes to 31*0+2 = 2.
        return 31 * (phoneState == null ? 0 : phoneState.hashCode()) + callCount;
    }

    @Override
    public String toString() {
        return "OverlayState(phoneState=" + phoneState + ", callCount=" + callCount + ")";
    }
}
