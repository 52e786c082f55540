/*
 * Koin factory lambda: invoke casts its two arguments to the scope and the definition parameters,
 * null-checks both, then builds the holder from what the scope resolves.
 */
package max;

import org.koin.core.Koin;
import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;
/**
 * Koin definition. Each call returns a new QuinaryBrandHolder wrapping the scope's BrandingUtils.
 */
public final class QuinaryBrandHolder_Factory extends Lambda implements Function2 {
    public static final QuinaryBrandHolder_Factory INSTANCE = new QuinaryBrandHolder_Factory();

    public QuinaryBrandHolder_Factory() {
        super(2);
    }

    @Override
    public Object invoke(final Object receiver, final Object parameters) {
        Scope $this$factory = (Scope) receiver;
        DefinitionParameters it = (DefinitionParameters) parameters;
        // A null scope or null parameters throws here, before any lookup is made.
        Intrinsics.checkNotNullParameter($this$factory, "$receiver");
        Intrinsics.checkNotNullParameter(it, "it");
        // BrandingUtils is resolved unqualified and without parameters, and the definition
        // parameters are not passed on to the holder.
        return new BrandedInstanceHolder.QuinaryBrandHolder(
                (BrandingUtils) $this$factory.get(Reflection.getOrCreateKotlinClass(BrandingUtils.class), null, null));
    }
}
