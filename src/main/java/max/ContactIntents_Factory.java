/*
 * Koin calls invoke with the scope as receiver and the definition parameters. The parameters are
 * checked for null but never read, and each call returns a new ContactIntents.
 */
package max;

import org.koin.android.ext.koin.ModuleExtKt;
import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;

/**
 * Koin definition: builds ContactIntents over the scope's Android context.
 */
public final class ContactIntents_Factory extends Lambda implements Function2 {
    public static final ContactIntents_Factory INSTANCE = new ContactIntents_Factory();

    public ContactIntents_Factory() {
        // Arity 2 matches invoke's two arguments, the scope receiver and the definition
        // parameters.
        super(2);
    }

    @Override
    public Object invoke(Object receiver, Object params) {
        Scope scope = (Scope) receiver;
        DefinitionParameters p = (DefinitionParameters) params;
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(p, "it");
        return new ContactIntents(ModuleExtKt.androidContext(scope));
    }
}
