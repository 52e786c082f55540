/*
 * A Koin definition that builds a ContactNumberLookup from the scope's Android context and six
 * services looked up in the same scope. The scope arrives as the receiver and the definition
 * parameters as the second argument. Every instance it builds shares the static lookup cache of
 * ContactNumberLookup.
 */
package max;

import org.koin.android.ext.koin.ModuleExtKt;
import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;
public final class ContactNumberLookup_Factory extends Lambda implements Function2 {
    /**
     * One instance can serve every call, since invoke keeps nothing between calls.
     */
    public static final ContactNumberLookup_Factory INSTANCE = new ContactNumberLookup_Factory();

    public ContactNumberLookup_Factory() {
        // 2 is the arity: the receiver scope and the parameters.
        super(2);
    }

    @Override
    public Object invoke(Object receiver, Object params) {
        // Both casts throw ClassCastException when called with anything but a Scope and
        // DefinitionParameters.
        Scope koinScope = (Scope) receiver;
        DefinitionParameters koinParameters = (DefinitionParameters) params;
        // Each check throws on a null argument, naming it by the given string.
        Intrinsics.checkNotNullParameter(koinScope, "$receiver");
        Intrinsics.checkNotNullParameter(koinParameters, "it");
        // Builds a new ContactNumberLookup on each call; the parameters are checked but unused. Each
        // dependency is fetched from the scope by class, with null for the other two arguments, in
        // argument order.
        return new ContactNumberLookup(
                ModuleExtKt.androidContext(koinScope),
                (ContactUtils) koinScope.get(Reflection.getOrCreateKotlinClass(ContactUtils.class), null, null),
                (ContactRepository) koinScope.get(Reflection.getOrCreateKotlinClass(ContactRepository.class), null, null),
                (RawContactResolver) koinScope.get(Reflection.getOrCreateKotlinClass(RawContactResolver.class), null, null),
                (PhoneNumberFormatter) koinScope.get(Reflection.getOrCreateKotlinClass(PhoneNumberFormatter.class), null, null),
                (PpsDataStore) koinScope.get(Reflection.getOrCreateKotlinClass(PpsDataStore.class), null, null),
                (CosFeatureGate) koinScope.get(Reflection.getOrCreateKotlinClass(CosFeatureGate.class), null, null)
        );
    }
}
