/*
 * Koin definition that builds a new AnalyticSender on each invoke, over the Android context that
 * Koin was started with; the definition parameters are only null-checked.
 */
package max;

import org.koin.android.ext.koin.ModuleExtKt;
import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;

/**
 * Koin definition: builds an AnalyticSender over the app context.
 */
public final class AnalyticsWrapperEventsHelper extends Lambda implements Function2 {
    public static final AnalyticsWrapperEventsHelper INSTANCE = new AnalyticsWrapperEventsHelper();

    public AnalyticsWrapperEventsHelper() {
        super(2);
    }

    @Override
    public Object invoke(Object receiver, Object params) {
        Scope scope = (Scope) receiver;
        DefinitionParameters p = (DefinitionParameters) params;
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(p, "it");
        // androidContext fails if Koin was started without an Android context, so this must be
        // resolved after that context is set.
        return new AnalyticSender(ModuleExtKt.androidContext(scope));
    }
}
