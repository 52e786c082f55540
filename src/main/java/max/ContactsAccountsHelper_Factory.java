/*
 * Supplies Koin with a ContactsAccountsHelper. invoke casts its two arguments to the resolving
 * scope and the definition parameters, checks both for null, and passes the scope's Android
 * context to the constructor; nothing else from the parameters is used.
 */
package max;

import org.koin.android.ext.koin.ModuleExtKt;
import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;

/**
 * Koin definition: builds a ContactsAccountsHelper over the Android context.
 */
public final class ContactsAccountsHelper_Factory extends Lambda implements Function2 {
    /**
     * The lambda keeps no state, so one shared instance serves every resolution.
     */
    public static final ContactsAccountsHelper_Factory INSTANCE = new ContactsAccountsHelper_Factory();

    public ContactsAccountsHelper_Factory() {
        super(2);
    }

    @Override
    public Object invoke(Object receiver, Object params) {
        Scope scope = (Scope) receiver;
        DefinitionParameters p = (DefinitionParameters) params;
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(p, "it");
        return new ContactsAccountsHelper(ModuleExtKt.androidContext(scope));
    }
}
