/*
 * A Koin definition function that builds a CallbackNumbersProvider from two sources: the Android
 * Context held by the Koin scope and the static App.serviceManager. It checks that its arguments
 * and the service manager are non-null before constructing the provider.
 */
package max;

import com.cysadex.global.App;
import org.koin.android.ext.koin.ModuleExtKt;
import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;

/**
 * Koin definition: builds a CallbackNumbersProvider over the app's service manager.
 */
public final class CallbackNumbersProvider_Factory extends Lambda implements Function2 {
    public static final CallbackNumbersProvider_Factory INSTANCE = new CallbackNumbersProvider_Factory();

    public CallbackNumbersProvider_Factory() {
        super(2);
    }

    @Override
    public Object invoke(Object receiver, Object params) {
        Scope scope = (Scope) receiver;
        DefinitionParameters p = (DefinitionParameters) params;
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(p, "it");
        // The service manager is a static field read at the moment of resolution, not a Koin
        // dependency, so resolving before it is assigned makes the checkNotNull below throw.
        AccountInterface serviceManager = App.serviceManager;
        Intrinsics.checkNotNull(serviceManager);
        // androidContext returns the Context given to Koin when it was started.
        return new CallbackNumbersProvider(ModuleExtKt.androidContext(scope), serviceManager);
    }
}
