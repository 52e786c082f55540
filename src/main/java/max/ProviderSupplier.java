/*
 * Guarded section that, when run, returns what the owner Device's store loads for the key given at
 * construction.
 */
package max;

public final class ProviderSupplier implements SyncGuard.Section {
    public final LookupKey key;
    public final Device owner;

    public ProviderSupplier(Device owner, LookupKey key) {
        this.owner = owner;
        this.key = key;
    }

    @Override
    public final Object get() {
        Device device = this.owner;
        LookupKey lookupKey = this.key;
        return device.store.load(lookupKey);
    }
}
