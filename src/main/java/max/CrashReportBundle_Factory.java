/*
 * All the work is done by CrashReportBundle.Builder.createReport; this lambda only casts and
 * null-checks its arguments and fetches the one it needs.
 */
package max;

import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;

/**
 * Koin definition: builds a new CrashReportBundle from the ErrorReportParams passed as parameter 0.
 */
public final class CrashReportBundle_Factory extends Lambda implements Function2 {
    public static final CrashReportBundle_Factory INSTANCE = new CrashReportBundle_Factory();

    public CrashReportBundle_Factory() {
        super(2);
    }

    @Override
    public Object invoke(Object receiver, Object params) {
        Scope scope = (Scope) receiver;
        DefinitionParameters p = (DefinitionParameters) params;
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(p, "it");
        // resolveByClass is given the expected class and index 0, so whoever requests the bundle
        // has to supply the ErrorReportParams as the first definition parameter.
        return CrashReportBundle.Builder.createReport((CrashReportBundle.Builder.ErrorReportParams) CommonUtils.resolveByClass(scope, "$receiver", p, "it", CrashReportBundle.Builder.ErrorReportParams.class, 0));
    }
}
