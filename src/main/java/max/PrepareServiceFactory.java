/*
 * A Koin definition function that builds a new NativeCellCaller on each invoke. The Scope receiver
 * and DefinitionParameters are only cast and checked for null, so a wrong type throws
 * ClassCastException and null throws.
 */
package max;

import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;
public final class PrepareServiceFactory extends Lambda implements Function2 {
    public static final PrepareServiceFactory INSTANCE = new PrepareServiceFactory();

    public PrepareServiceFactory() {
        // An arity of 2 matches Function2's receiver and parameters.
        super(2);
    }

    @Override
    public Object invoke(final Object receiver, final Object parameters) {
        Scope $this$singleton = (Scope) receiver;
        DefinitionParameters it = (DefinitionParameters) parameters;
        Intrinsics.checkNotNullParameter($this$singleton, "$receiver");
        Intrinsics.checkNotNullParameter(it, "it");
        return new NativeCellCaller();
    }
}
