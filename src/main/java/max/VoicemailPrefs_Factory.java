/*
 * Koin definition for VoicemailPrefs: invoke takes the scope and the definition parameters, fails
 * if either is null, and otherwise builds a new VoicemailPrefs each time without using them.
 */
package max;

import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;
public final class VoicemailPrefs_Factory extends Lambda implements Function2 {
    public static final VoicemailPrefs_Factory INSTANCE = new VoicemailPrefs_Factory();

    public VoicemailPrefs_Factory() {
        // Arity 2, matching the two arguments of invoke.
        super(2);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Scope scope = (Scope) p1;
        DefinitionParameters params = (DefinitionParameters) p2;
        Intrinsics.checkParameterIsNotNull(scope, "$receiver");
        Intrinsics.checkParameterIsNotNull(params, "it");
        return new VoicemailPrefs();
    }
}
