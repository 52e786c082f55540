/*
 * Koin definition lambda that builds a BrandedInstanceHolder.SenaryBrandHolder around the
 * BrandingUtils resolved from the calling scope; the shared INSTANCE serves as the definition, and
 * each invoke makes a new holder.
 */
package max;

import org.koin.core.Koin;
import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;
public final class SenaryBrandHolder_Factory extends Lambda implements Function2 {
    public static final SenaryBrandHolder_Factory INSTANCE = new SenaryBrandHolder_Factory();

    @Override
    public Object invoke(Object receiver, Object parameters) {
        Scope $receiver = (Scope) receiver;
        DefinitionParameters it = (DefinitionParameters) parameters;
        Intrinsics.checkNotNullParameter($receiver, "$receiver");
        Intrinsics.checkNotNullParameter(it, "it");
        // Resolves BrandingUtils with no qualifier and no parameters; the definition parameters
        // are only null-checked, never used.
        return new BrandedInstanceHolder.SenaryBrandHolder((BrandingUtils) $receiver.get(Reflection.getOrCreateKotlinClass(BrandingUtils.class), null, null));
    }

    public SenaryBrandHolder_Factory() {
        // Arity 2 matches the scope and parameters arguments of invoke.
        super(2);
    }
}
