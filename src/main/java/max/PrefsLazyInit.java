/*
 * Fetches the ImPreferences that NotificationChannelManager wraps in a synchronized Lazy, so this
 * runs at most once per manager. Each call asks the component's Koin root scope for an
 * ImPreferences with no qualifier and no parameters. The qualifier and parameters passed to the
 * constructor are not kept.
 */
package max;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Lazy;
public final class PrefsLazyInit extends Lambda<ImPreferences>
implements Function0<ImPreferences> {
    public final KoinComponent $this_inject;

    public PrefsLazyInit(KoinComponent koinComponent, Qualifier qualifier, Function0 parameters) {
        super(0);
        this.$this_inject = koinComponent;
    }

    @Override
    public final ImPreferences invoke() {
        return (ImPreferences) this.$this_inject.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(ImPreferences.class), null, null);
    }
}
