package max;

import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
/**
 * Initializer for a lazy value that resolves BrandingUtils from the component's container; the
 * qualifier and block arguments are ignored.
 */
public final class BrandingUtilsProvider extends Lambda implements Function0 {
    public final KoinComponent koinComponent;

    @Override
    public final Object invoke() {
        return this.koinComponent.getKoin().getScopeRegistry().getRootScope().get(
                Reflection.getOrCreateKotlinClass(BrandingUtils.class), null, null);
    }

    public BrandingUtilsProvider(KoinComponent koinComponent, Qualifier qualifier, Function0 block) {
        super(0);
        this.koinComponent = koinComponent;
    }
}
