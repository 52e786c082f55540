/*
 * No-argument lambda that, on each invoke, asks the component's Koin root scope for BrandingUtils
 * by type.
 */
package max;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
/** Looks up the BrandingUtils instance through Koin. */
public final class LoginThreadBrandingUtilsProvider extends Lambda implements Function0 {
    public final KoinComponent component;

    /**
     * The qualifier and parameters are accepted but not stored, so every lookup is unqualified and
     * parameterless.
     */
    public LoginThreadBrandingUtilsProvider(final KoinComponent component, final Qualifier qualifier, final Function0 parameters) {
        super(0);
        this.component = component;
    }

    @Override
    public final Object invoke() {
        // Looks in the root scope only, not in any other scope the component may use.
        return this.component.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(BrandingUtils.class),
                        null,
                        null);
    }
}
