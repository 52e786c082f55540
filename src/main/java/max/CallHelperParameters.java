/*
 * When invoked, it supplies the parameters that CallHelper_Factory reads as a single Context, so
 * the CallHelper is built with no calledFrom.
 */
package max;

import android.content.Context;
import org.koin.core.parameter.DefinitionParametersKt;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

/**
 * Koin parameters for a CallHelper: the context it works in.
 */
public final class CallHelperParameters extends Lambda implements Function0 {
    public final Context context;

    public CallHelperParameters(final Context context) {
        super(0);
        this.context = context;
    }

    @Override
    public Object invoke() {
        // A one-element array: a size of 1 selects the Context-only constructor.
        return DefinitionParametersKt.parametersOf(new Object[] { this.context });
    }
}
