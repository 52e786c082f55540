/*
 * Koin definition lambda that takes the scope as its receiver plus the definition parameters. It
 * builds a `ContactRepository` from the scope's Android context and the `ContactUtils` the same
 * scope provides. The parameters are checked for null and then not used.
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
 * Koin definition: builds the ContactRepository.
 */
public final class ContactRepository_Factory extends Lambda implements Function2 {
    /**
     * This one instance holds no state, so it can serve every resolution.
     */
    public static final ContactRepository_Factory INSTANCE = new ContactRepository_Factory();

    public ContactRepository_Factory() {
        // The arity is 2: the scope receiver and the parameters.
        super(2);
    }

    @Override
    public Object invoke(Object receiver, Object params) {
        Scope scope = (Scope) receiver;
        DefinitionParameters p = (DefinitionParameters) params;
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(p, "it");
        // `ContactUtils` is resolved with no qualifier and no parameters.
        return new ContactRepository(ModuleExtKt.androidContext(scope), (ContactUtils) scope.get(Reflection.getOrCreateKotlinClass(ContactUtils.class), null, null));
    }
}
