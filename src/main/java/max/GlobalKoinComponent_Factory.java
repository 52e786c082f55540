/*
 * Supplies a GlobalKoinComponent to Koin. The scope's Android context goes to the constructor,
 * which only checks it, so every component built here looks things up in the global Koin container
 * rather than in this scope.
 */
package max;

import org.koin.android.ext.koin.ModuleExtKt;

import org.koin.core.Koin;
import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;
/**
 * Koin viewModel definition that wraps the scope's Android context in a new GlobalKoinComponent on
 * each call.
 */
public final class GlobalKoinComponent_Factory extends Lambda implements Function2 {
    public static final GlobalKoinComponent_Factory INSTANCE = new GlobalKoinComponent_Factory();

    public GlobalKoinComponent_Factory() {
        // Arity 2 matches Function2, the shape Koin calls definitions with.
        super(2);
    }

    @Override
    public Object invoke(final Object receiver, final Object parameters) {
        Scope $this$viewModel = (Scope) receiver;
        DefinitionParameters it = (DefinitionParameters) parameters;
        Intrinsics.checkNotNullParameter($this$viewModel, "$receiver");
        Intrinsics.checkNotNullParameter(it, "it");
        return new GlobalKoinComponent(ModuleExtKt.androidContext($this$viewModel));
    }
}
