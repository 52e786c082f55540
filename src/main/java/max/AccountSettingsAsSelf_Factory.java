/*
 * Koin definition lambda that builds AccountSettings bound as its own type. It follows the same
 * pattern as the CosFeatureGate factory and holds no state.
 */
package max;

import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;

/**
 * Koin definition: builds the AccountSettings.
 */
public final class AccountSettingsAsSelf_Factory extends Lambda implements Function2 {
    public static final AccountSettingsAsSelf_Factory INSTANCE = new AccountSettingsAsSelf_Factory();

    public AccountSettingsAsSelf_Factory() {
        // Arity 2 matches Function2's scope and parameters.
        super(2);
    }

    @Override
    public Object invoke(Object receiver, Object params) {
        Scope scope = (Scope) receiver;
        DefinitionParameters p = (DefinitionParameters) params;
        // Both arguments are checked for null even though neither is used.
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(p, "it");
        return new AccountSettings();
    }
}
