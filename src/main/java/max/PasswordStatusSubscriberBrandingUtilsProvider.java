/*
 * A zero-argument lambda that resolves BrandingUtils from the Koin root scope of the given
 * component each time it is invoked; Lazy caches its single result.
 */
package max;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
public final class PasswordStatusSubscriberBrandingUtilsProvider extends Lambda implements Function0 {
    public final KoinComponent koinComponent;

    @Override
    public final Object invoke() {
        return koinComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(BrandingUtils.class), null, null);
    }

    /**
     * The qualifier and parameters are accepted but not stored, so the lookup always runs with
     * neither.
     */
    public PasswordStatusSubscriberBrandingUtilsProvider(KoinComponent koinComponent, Qualifier qualifier, Function0 parameters) {
        super(0);
        this.koinComponent = koinComponent;
    }
}
