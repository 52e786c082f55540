/*
 * Koin definition body for NumberPopupMenu. The caller must pass a Context, a View and a String as
 * definition parameters, in that order. Nothing is taken from the scope.
 */
package max;

import android.content.Context;
import android.view.View;
import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;

/**
 * Koin definition: builds a NumberPopupMenu from the context, anchor view and number the caller passes.
 */
public final class NumberPopupMenuParams_Factory extends Lambda implements Function2 {
    public static final NumberPopupMenuParams_Factory INSTANCE = new NumberPopupMenuParams_Factory();

    public NumberPopupMenuParams_Factory() {
        // Arity 2: the scope receiver and the parameters.
        super(2);
    }

    @Override
    public Object invoke(Object receiver, Object params) {
        Scope scope = (Scope) receiver;
        DefinitionParameters p = (DefinitionParameters) params;
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(p, "it");
        // Positions 0, 1 and 2 are cast as they come, so a wrong type or order fails with a
        // ClassCastException.
        return new NumberPopupMenu((Context) p.get(0), (View) p.get(1), (String) p.get(2));
    }
}
