/*
 * A no-argument lambda that defers looking up BrandingUtils until invoke, going through the Koin
 * instance of the component it was built with.
 */
package max;

import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
public final class CommPortalConnectionBrandingUtilsProvider extends Lambda implements Function0 {
    @Override
    public final Object invoke() {
        // Each call looks up again in the root scope, with no qualifier or parameters.
        return this.koinComponent.getKoin().getScopeRegistry().getRootScope().get
                (Reflection.getOrCreateKotlinClass(BrandingUtils.class), null, null);
    }

    public final KoinComponent koinComponent;

    public CommPortalConnectionBrandingUtilsProvider(KoinComponent koinComponent, Qualifier qualifier, Function0 function0) {
        super(0);
        this.koinComponent = koinComponent;
    }

}
