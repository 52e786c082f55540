package max;

import android.content.Context;
import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;
import org.koin.java.KoinJavaComponent;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;

/**
 * Koin definition: builds a CallHelper from the parameters the caller passes, either (context) or
 * (calledFrom, context). Without parameters it uses the application context.
 */
public final class CallHelper_Factory extends Lambda implements Function2 {
    public static final CallHelper_Factory INSTANCE = new CallHelper_Factory();

    public CallHelper_Factory() {
        super(2);
    }

    @Override
    public Object invoke(Object receiver, Object params) {
        Scope scope = (Scope) receiver;
        DefinitionParameters p = (DefinitionParameters) params;
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(p, "it");
        if (p.size() >= 2) {
            return new CallHelper((String) p.get(0), (Context) p.get(1));
        }
        if (p.size() == 1) {
            return new CallHelper((Context) p.get(0));
        }
        return new CallHelper(KoinJavaComponent.get(Context.class));
    }
}
