/*
 * Each invoke builds an ImAddressRoster from the Android context registered with Koin and six
 * beans resolved by class from the calling scope, with no qualifiers or parameters.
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
 * Koin definition: builds the ImAddressRoster.
 */
public final class ImAddressRoster_Factory extends Lambda implements Function2 {
    public static final ImAddressRoster_Factory INSTANCE = new ImAddressRoster_Factory();

    public ImAddressRoster_Factory() {
        super(2);
    }

    @Override
    public Object invoke(Object receiver, Object params) {
        Scope scope = (Scope) receiver;
        DefinitionParameters p = (DefinitionParameters) params;
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(p, "it");
        // Arguments follow the constructor's order: context, ContactRepository,
        // PhoneNumberFormatter, PpsDataStore, BrandingUtils, VoicemailPrefs, ImHelper.
        // androidContext throws when no Android context was registered, and each get throws when
        // its class has no definition, so one missing bean stops the roster from being built.
        return new ImAddressRoster(ModuleExtKt.androidContext(scope), (ContactRepository) scope.get(Reflection.getOrCreateKotlinClass(ContactRepository.class), null, null), (PhoneNumberFormatter) scope.get(Reflection.getOrCreateKotlinClass(PhoneNumberFormatter.class), null, null), (PpsDataStore) scope.get(Reflection.getOrCreateKotlinClass(PpsDataStore.class), null, null), (BrandingUtils) scope.get(Reflection.getOrCreateKotlinClass(BrandingUtils.class), null, null), (VoicemailPrefs) scope.get(Reflection.getOrCreateKotlinClass(VoicemailPrefs.class), null, null), (ImHelper) scope.get(Reflection.getOrCreateKotlinClass(ImHelper.class), null, null));
    }
}
