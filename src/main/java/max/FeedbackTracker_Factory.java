/*
 * On each lookup Koin passes its scope and parameters; the Context at parameter index 0 is taken
 * out, cast and handed to a new FeedbackTracker, so the caller must supply it.
 */
package max;

import android.content.Context;
import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;

/**
 * Koin definition: builds a FeedbackTracker for the Context passed as parameter 0.
 */
public final class FeedbackTracker_Factory extends Lambda implements Function2 {
    public static final FeedbackTracker_Factory INSTANCE = new FeedbackTracker_Factory();

    public FeedbackTracker_Factory() {
        super(2);
    }

    @Override
    public Object invoke(Object receiver, Object params) {
        Scope scope = (Scope) receiver;
        DefinitionParameters p = (DefinitionParameters) params;
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(p, "it");
        // Index 0 picks the first definition parameter, resolved against Context.class.
        return new FeedbackTracker((Context) CommonUtils.resolveByClass(scope, "$receiver", p, "it", Context.class, 0));
    }
}
