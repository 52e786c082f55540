/*
 * Runnable that installs a value provider into a singleton holder once, taking the holder's
 * pending factory out under the holder's lock.
 */
package max;

import java.util.Objects;

public final class ProvideRunnable implements Runnable {

    public final SingletonProvider holder;
    public final ValueProvider provider;

    @Override
    public void run() {
        SingletonProvider holder = this.holder;
        ValueProvider provider = this.provider;
        int initMarker = ProviderConstants.initMarker;
        // The once-only check is made before the lock is taken, and a call after a provider is set
        // throws.
        if (holder.provider != SingletonState.UNSET) {
            throw new IllegalStateException("provide() can be called only once.");
        }
        ComponentFactory factory;
        // The factory is read and nulled in the same locked block that sets the provider.
        synchronized (holder) {
            factory = holder.factory;
            holder.factory = null;
            holder.provider = provider;
        }

        // Throws NullPointerException when no factory was pending, after the provider has already
        // been set.
        Objects.requireNonNull((FactoryCallback) factory);
    }

    public ProvideRunnable(SingletonProvider holder, ValueProvider provider) {
        this.holder = holder;
        this.provider = provider;
    }
}
