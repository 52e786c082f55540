/*
 * Named entry whose label and flag arguments are ignored. Reading its timestamp sends the owner
 * the signal (false, 2, 0) and returns -1.
 */
package max;

public final class TimeoutSourceImpl extends NamedEntry {
    public final ConnectionOwner owner;

    public TimeoutSourceImpl(String label, boolean flag, String name, boolean cancelable, ConnectionOwner owner) {
        super(name, cancelable);
        this.owner = owner;
    }

    @Override // max.NamedEntry
    public long getTimestamp() {
        this.owner.sendSignal(false, 2, 0);
        return -1L;
    }
}
