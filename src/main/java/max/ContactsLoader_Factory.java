/*
 * Lets Koin build a ContactsLoader. invoke receives the resolving scope and the definition
 * parameters, and fills the constructor with the Android context plus seven services looked up in
 * that same scope. Each lookup is by class alone, with no qualifier and no parameters, so each of
 * those services has to be resolvable that way in the Koin graph.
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
 * Koin definition: builds the ContactsLoader.
 */
public final class ContactsLoader_Factory extends Lambda implements Function2 {
    public static final ContactsLoader_Factory INSTANCE = new ContactsLoader_Factory();

    public ContactsLoader_Factory() {
        // Arity 2 covers the scope receiver and the parameters.
        super(2);
    }

    @Override
    public Object invoke(Object receiver, Object params) {
        Scope scope = (Scope) receiver;
        DefinitionParameters p = (DefinitionParameters) params;
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(p, "it");
        // The argument order follows the constructor's; the definition parameters are checked but
        // never read.
        return new ContactsLoader(ModuleExtKt.androidContext(scope), (ContactsRepository) scope.get(Reflection.getOrCreateKotlinClass(ContactsRepository.class), null, null), (PhoneNumberFormatter) scope.get(Reflection.getOrCreateKotlinClass(PhoneNumberFormatter.class), null, null), (PpsDataStore) scope.get(Reflection.getOrCreateKotlinClass(PpsDataStore.class), null, null), (LargeBgContactManager) scope.get(Reflection.getOrCreateKotlinClass(LargeBgContactManager.class), null, null), (ContactsAccountsHelper) scope.get(Reflection.getOrCreateKotlinClass(ContactsAccountsHelper.class), null, null), (RawContactResolver) scope.get(Reflection.getOrCreateKotlinClass(RawContactResolver.class), null, null), (ImHelper) scope.get(Reflection.getOrCreateKotlinClass(ImHelper.class), null, null));
    }
}
