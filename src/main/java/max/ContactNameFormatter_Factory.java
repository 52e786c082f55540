/*
 * Koin definition that builds a new ContactNameFormatter on every invoke. It null-checks the scope
 * receiver and the unused definition parameters, then passes the scope's Android context plus four
 * dependencies resolved from the scope.
 */
package max;

import org.koin.android.ext.koin.ModuleExtKt;
import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;
public final class ContactNameFormatter_Factory extends Lambda implements Function2 {
    public static final ContactNameFormatter_Factory INSTANCE = new ContactNameFormatter_Factory();

    @Override
    public Object invoke(Object scope, Object params) {
        Scope koinScope = (Scope) scope;
        DefinitionParameters koinParams = (DefinitionParameters) params;
        Intrinsics.checkNotNullParameter(koinScope, "$receiver");
        Intrinsics.checkNotNullParameter(koinParams, "it");
        // The four lookups run in constructor argument order, each by class with no qualifier or
        // parameters. If any of ContactUtils, PhoneNumberFormatter, ContactsRepository or
        // PpsDataStore has no definition in the scope, the build fails.
        return new ContactNameFormatter(ModuleExtKt.androidContext(koinScope), (ContactUtils) koinScope.get(Reflection.getOrCreateKotlinClass(ContactUtils.class), null, null), (PhoneNumberFormatter) koinScope.get(Reflection.getOrCreateKotlinClass(PhoneNumberFormatter.class), null, null), (ContactsRepository) koinScope.get(Reflection.getOrCreateKotlinClass(ContactsRepository.class), null, null), (PpsDataStore) koinScope.get(Reflection.getOrCreateKotlinClass(PpsDataStore.class), null, null));
    }

    public ContactNameFormatter_Factory() {
        super(2);
    }
}
