/*
 * Fetches the ConfigStore that PrefsHolder wraps in a synchronized Lazy, so this runs at most once
 * per holder. Each call asks the component's Koin root scope for a ConfigStore with no qualifier
 * and no parameters. The qualifier and parameters passed to the constructor are not kept.
 */
package max;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Lazy;
public final class ConfigLazyInit extends Lambda<ConfigStore>
implements Function0<ConfigStore> {
    public final KoinComponent $this_inject;

    public ConfigLazyInit(KoinComponent koinComponent, Qualifier qualifier, Function0 parameters) {
        super(0);
        this.$this_inject = koinComponent;
    }

    @Override
    public final ConfigStore invoke() {
        return (ConfigStore) this.$this_inject.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(ConfigStore.class), null, null);
    }
}
