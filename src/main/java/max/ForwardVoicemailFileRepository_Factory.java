/*
 * Koin definition for ForwardVoicemailFileRepository. invoke receives the resolving scope and the
 * definition parameters, checks that neither is null, and hands the scope's Android context to the
 * repository, whose two cache-directory files depend only on that context.
 */
package max;

import org.koin.android.ext.koin.ModuleExtKt;

import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;
public final class ForwardVoicemailFileRepository_Factory extends Lambda implements Function2 {
    public static final ForwardVoicemailFileRepository_Factory INSTANCE = new ForwardVoicemailFileRepository_Factory();

    @Override
    public Object invoke(Object receiver, Object obj) {
        Scope scope = (Scope) receiver;
        DefinitionParameters parameters = (DefinitionParameters) obj;
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(parameters, "it");
        // Builds a new repository on each call, bound to the scope's context; the parameters are
        // unused.
        return new ForwardVoicemailFileRepository(ModuleExtKt.androidContext(scope));
    }

    public ForwardVoicemailFileRepository_Factory() {
        // Arity 2 matches Function2, the shape Koin calls definitions with.
        super(2);
    }
}
