/*
 * Koin definition lambda that builds a NetworkRepository on each invoke. It passes in the Android
 * context registered with the Koin application, and the definition parameters are only
 * null-checked.
 */
package max;

import org.koin.android.ext.koin.ModuleExtKt;
import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;

/**
 * Koin definition: builds the NetworkRepository over the scope's Android context.
 */
public final class NetworkRepository_Factory extends Lambda implements Function2 {
    public static final NetworkRepository_Factory INSTANCE = new NetworkRepository_Factory();

    public NetworkRepository_Factory() {
        super(2);
    }

    @Override
    public Object invoke(Object receiver, Object params) {
        Scope scope = (Scope) receiver;
        DefinitionParameters p = (DefinitionParameters) params;
        // A null scope or null parameters fail here, with the Kotlin parameter names in the
        // message.
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(p, "it");
        // androidContext needs the Koin application to have been started with an Android context.
        return new NetworkRepository(ModuleExtKt.androidContext(scope));
    }
}
