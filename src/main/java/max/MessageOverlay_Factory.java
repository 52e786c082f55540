/*
 * Koin calls invoke with the resolving scope and the caller's parameters, and each call builds a
 * new overlay. The first parameter is cast to LiveData, and an OverlayParamsFactory is resolved
 * from the same scope, so all of the overlay's dependencies come from that one scope.
 */
package max;

import androidx.lifecycle.LiveData;
import org.koin.android.ext.koin.ModuleExtKt;
import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;

/**
 * Koin definition: builds a MessageOverlay showing the LiveData the caller passes.
 */
public final class MessageOverlay_Factory extends Lambda implements Function2 {
    public static final MessageOverlay_Factory INSTANCE = new MessageOverlay_Factory();

    public MessageOverlay_Factory() {
        // Arity 2, matching invoke's receiver and parameters.
        super(2);
    }

    @Override
    public Object invoke(Object receiver, Object params) {
        Scope scope = (Scope) receiver;
        DefinitionParameters p = (DefinitionParameters) params;
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(p, "it");
        return new MessageOverlay(ModuleExtKt.androidContext(scope), (LiveData) p.get(0), (OverlayParamsFactory) scope.get(Reflection.getOrCreateKotlinClass(OverlayParamsFactory.class), null, null));
    }
}
