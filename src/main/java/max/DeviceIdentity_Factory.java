/*
 * Koin runs the shared stateless INSTANCE as the function for the DeviceIdentity definition. It
 * passes the scope as receiver and the definition parameters as the second argument.
 */
package max;

import org.koin.core.Koin;
import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;
public final class DeviceIdentity_Factory extends Lambda implements Function2 {
    public static final DeviceIdentity_Factory INSTANCE = new DeviceIdentity_Factory();

    public DeviceIdentity_Factory() {
        // The arity of 2 matches Function2, the form Koin definitions take.
        super(2);
    }

    /**
     * Koin definition: scope and parameters are only checked; every call builds a new
     * DeviceIdentity.
     */
    @Override
    public final Object invoke(Object o, Object o1) {
        // The casts fail with ClassCastException if Koin passes anything else.
        Scope koinScope = (Scope) o;
        DefinitionParameters parameters = (DefinitionParameters) o1;
        Intrinsics.checkNotNullParameter(koinScope, "$receiver");
        Intrinsics.checkNotNullParameter(parameters, "it");
        return new DeviceIdentity();
    }
}
