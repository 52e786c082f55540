/*
 * A Koin definition function that returns a new CallingModeViewModel on each invocation. It
 * combines the Android Context from the Koin scope with the app-wide static service manager, after
 * checking that the scope and parameters are non-null.
 */
package max;

import org.koin.android.ext.koin.ModuleExtKt;

import org.koin.core.Koin;
import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;
import android.content.Context;

import com.cysadex.global.App;

/**
 * Koin factory for a CallingModeViewModel. App.serviceManager must already be set when it runs, or
 * the not-null check throws.
 */
public final class CallingModeViewModel_Factory extends Lambda implements Function2 {
    public static final CallingModeViewModel_Factory INSTANCE = new CallingModeViewModel_Factory();

    public CallingModeViewModel_Factory() {
        // Arity 2: the scope receiver and the definition parameters.
        super(2);
    }

    @Override
    public Object invoke(Object o, Object o1) {
        Scope receiver = (Scope) o;
        DefinitionParameters it = (DefinitionParameters) o1;
        Intrinsics.checkNotNullParameter(receiver, "$receiver");
        Intrinsics.checkNotNullParameter(it, "it");
        // The context comes from Koin, while the service manager on the next line comes from a
        // static field and not from the scope.
        Context context = ModuleExtKt.androidContext(receiver);
        AccountInterface serviceManager = App.serviceManager;
        Intrinsics.checkNotNull(serviceManager);
        return new CallingModeViewModel(context, serviceManager);
    }
}
