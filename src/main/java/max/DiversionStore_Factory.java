/*
 * Koin calls the shared INSTANCE with the scope and the definition parameters. It answers with a
 * new DiversionStore and uses neither argument, beyond checking that each is not null.
 */
package max;

import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/** Koin definition: builds the DiversionStore. */
public final class DiversionStore_Factory extends Lambda implements Function2 {
    public static final DiversionStore_Factory INSTANCE = new DiversionStore_Factory();

    public DiversionStore_Factory() {
        // Arity 2: the scope receiver and the definition parameters.
        super(2);
    }

    @Override
    public Object invoke(Object receiver, Object params) {
        Intrinsics.checkNotNullParameter((Scope) receiver, "$receiver");
        Intrinsics.checkNotNullParameter((DefinitionParameters) params, "it");
        return new DiversionStore();
    }
}
