/*
 * A Koin definition function. invoke takes the scope as receiver and the definition parameters,
 * then builds ImHelper from the scope's Android context, CosFeatureGate and ImPreferences, each
 * fetched without a qualifier or parameters.
 */
package max;

import org.koin.android.ext.koin.ModuleExtKt;
import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;

/**
 * Koin definition: builds the ImHelper.
 */
public final class ImHelper_Factory extends Lambda implements Function2 {
    /**
     * One shared instance is enough because the function has no fields.
     */
    public static final ImHelper_Factory INSTANCE = new ImHelper_Factory();

    public ImHelper_Factory() {
        // Arity 2: the receiver scope plus the parameters.
        super(2);
    }

    @Override
    public Object invoke(Object receiver, Object params) {
        Scope scope = (Scope) receiver;
        DefinitionParameters p = (DefinitionParameters) params;
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(p, "it");
        // Every invoke constructs a new ImHelper and fetches its dependencies afresh.
        return new ImHelper(ModuleExtKt.androidContext(scope), (CosFeatureGate) scope.get(Reflection.getOrCreateKotlinClass(CosFeatureGate.class), null, null), (ImPreferences) scope.get(Reflection.getOrCreateKotlinClass(ImPreferences.class), null, null));
    }
}
