/*
 * Function handed to a lazy holder that, when invoked, fetches the settings DAO from the Koin root
 * scope of the component given at construction.
 */
package max;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
public final class CosSettingsDaoProvider extends Lambda implements Function0 {
    @Override
    public final Object invoke() {
        return this.component.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(CosSettingsDao.class), null, null);
    }

    public CosSettingsDaoProvider(KoinComponent koinComponent, Qualifier qualifier, Function0 function0) {
        // Arity 0 marks this lambda as taking no arguments.
        super(0);
        this.component = koinComponent;
    }
    public final KoinComponent component;
}
