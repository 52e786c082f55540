package max;

/** A chat address of a call list number and its last known presence (null when unknown). */
public final class PresenceEntry {
    public final String address;
    public final BuddyStatus status;

    public PresenceEntry(String address, BuddyStatus status) {
        this.address = address;
        this.status = status;
    }
}
