/*
 * Koin calls invoke with the scope as receiver and the definition parameters; both are
 * null-checked, then a new PpsAuthReporter is returned without taking anything from the scope.
 */
package max;

import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;

/**
 * Koin definition: builds the PpsAuthReporter.
 */
public final class PpsAuthReporter_Factory extends Lambda implements Function2 {
    /**
     * The function holds no state, so this one instance is enough.
     */
    public static final PpsAuthReporter_Factory INSTANCE = new PpsAuthReporter_Factory();

    public PpsAuthReporter_Factory() {
        super(2);
    }

    @Override
    public Object invoke(Object receiver, Object params) {
        Scope scope = (Scope) receiver;
        DefinitionParameters p = (DefinitionParameters) params;
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(p, "it");
        return new PpsAuthReporter();
    }
}
