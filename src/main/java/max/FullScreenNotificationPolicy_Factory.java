/*
 * Koin definition for FullScreenNotificationPolicy, whose only input is the Android context of the
 * resolving scope. The definition parameters are checked and then left unused.
 */
package max;

import org.koin.android.ext.koin.ModuleExtKt;

import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;
public final class FullScreenNotificationPolicy_Factory extends Lambda implements Function2 {
    public static final FullScreenNotificationPolicy_Factory INSTANCE = new FullScreenNotificationPolicy_Factory();

    public FullScreenNotificationPolicy_Factory() {
        // Arity 2 matches Function2, the two-argument shape Koin uses for a definition.
        super(2);
    }

    /**
     * Both arguments must be non-null. Each call builds a new FullScreenNotificationPolicy with
     * the context resolved from the scope.
     */
    @Override
    public final Object invoke(Object p1, Object p2) {
        Scope scope = (Scope) p1;
        DefinitionParameters params = (DefinitionParameters) p2;
        // checkParameterIsNotNull throws when given null, naming the parameter in its message.
        Intrinsics.checkParameterIsNotNull(scope, "$receiver");
        Intrinsics.checkParameterIsNotNull(params, "it");
        return new FullScreenNotificationPolicy(ModuleExtKt.androidContext(scope));
    }
}
