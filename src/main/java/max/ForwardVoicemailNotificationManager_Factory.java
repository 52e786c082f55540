/*
 * Koin gets a new manager on each call of invoke, with the formatter resolved from the same scope.
 * The formatter's own definition therefore has to be resolvable whenever this one is.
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
 * Koin definition: builds the ForwardVoicemailNotificationManager over the app context and the
 * scope's PhoneNumberFormatter.
 */
public final class ForwardVoicemailNotificationManager_Factory extends Lambda implements Function2 {
    public static final ForwardVoicemailNotificationManager_Factory INSTANCE = new ForwardVoicemailNotificationManager_Factory();

    public ForwardVoicemailNotificationManager_Factory() {
        // Arity 2 matches Function2, the two-argument shape Koin uses for a definition.
        super(2);
    }

    @Override
    public Object invoke(Object receiver, Object params) {
        Scope scope = (Scope) receiver;
        DefinitionParameters p = (DefinitionParameters) params;
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(p, "it");
        // scope.get with no qualifier and no parameters resolves the default PhoneNumberFormatter
        // definition. If that lookup fails, it throws and no manager is built.
        return new ForwardVoicemailNotificationManager(ModuleExtKt.androidContext(scope), (PhoneNumberFormatter) scope.get(Reflection.getOrCreateKotlinClass(PhoneNumberFormatter.class), null, null));
    }
}
