/*
 * Koin invokes this function with the scope as receiver and the caller's definition parameters.
 * Each call builds a new XmppConnection from the first parameter. The scope is only null-checked,
 * so every connection gets the configuration its caller passed.
 */
package max;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;

/**
 * Koin definition: builds a new XmppConnection for the configuration the caller passes.
 */
public final class XmppConnection_Factory extends Lambda implements Function2 {
    public static final XmppConnection_Factory INSTANCE = new XmppConnection_Factory();

    public XmppConnection_Factory() {
        // Arity 2 matches invoke's two arguments, the scope and the parameters.
        super(2);
    }

    @Override
    public Object invoke(Object receiver, Object params) {
        Scope scope = (Scope) receiver;
        DefinitionParameters p = (DefinitionParameters) params;
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(p, "it");
        // The parameter at index 0 must be a ConnectionConfiguration, or this cast throws
        // ClassCastException.
        return new XmppConnection((ConnectionConfiguration) p.get(0));
    }
}
