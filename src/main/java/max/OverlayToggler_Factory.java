/*
 * Koin resolves OverlayToggler through this lambda. It takes an OverlayController from the scope
 * and the LiveData from parameter 0, then returns a new toggler. That toggler starts observing the
 * state as soon as it is constructed.
 */
package max;

import androidx.lifecycle.LiveData;

import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

/** Koin definition: an OverlayToggler over a new OverlayController and the state given as parameter 0. */
public final class OverlayToggler_Factory extends Lambda implements Function2 {
    public static final OverlayToggler_Factory INSTANCE = new OverlayToggler_Factory();

    public OverlayToggler_Factory() {
        super(2);
    }

    @Override
    public Object invoke(Object receiver, Object params) {
        Scope scope = (Scope) receiver;
        DefinitionParameters p = (DefinitionParameters) params;
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(p, "it");
        // The controller is looked up in the same scope with no qualifier and no parameters.
        OverlayController overlay = (OverlayController) scope.get(Reflection.getOrCreateKotlinClass(OverlayController.class), null, null);
        // The caller must pass the overlay state LiveData as the first definition parameter, or
        // this lookup fails.
        LiveData<OverlayState> state = p.get(0);
        return new OverlayToggler(overlay, state);
    }
}
