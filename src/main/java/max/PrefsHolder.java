/*
 * An abstract base that gives subclasses lazy access to the ConfigStore held in the global Koin
 * instance. The first getConfig call resolves it through ConfigLazyInit under a synchronized Lazy,
 * and later calls reuse the same object.
 */
package max;

import org.koin.java.KoinJavaComponent;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.LazyKt;
public abstract class PrefsHolder implements KoinComponent {
    public final Lazy prefsLazy$delegate = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new ConfigLazyInit(this, null, null));

    @Override
    public Koin getKoin() {
        return KoinJavaComponent.getKoin();
    }

    public final ConfigStore getConfig() {
        return (ConfigStore)this.prefsLazy$delegate.getValue();
    }
}
