/*
 * Koin viewModel definition: invoke null-checks the receiver scope and the parameters, then
 * gathers four constructor arguments. The Android context and the two repositories come from the
 * scope, while the service manager is read from App's static field each time the definition runs.
 */
package max;

import org.koin.android.ext.koin.ModuleExtKt;

import org.koin.core.Koin;
import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;
import com.cysadex.global.App;

/**
 * Koin viewModel definition that builds a BusinessSimViewModel from the Android context, the app
 * service manager, and the identities repository and PPS data store taken from the scope.
 */
public final class BusinessSimViewModel_Factory extends Lambda implements Function2 {
    /**
     * One stateless instance serves as the definition.
     */
    public static final BusinessSimViewModel_Factory INSTANCE = new BusinessSimViewModel_Factory();

    public BusinessSimViewModel_Factory() {
        super(2);
    }

    @Override
    public Object invoke(final Object receiver, final Object parameters) {
        Scope $this$viewModel = (Scope) receiver;
        DefinitionParameters it = (DefinitionParameters) parameters;
        Intrinsics.checkNotNullParameter($this$viewModel, "$receiver");
        Intrinsics.checkNotNullParameter(it, "it");
        // Arguments go in constructor order. Each scope get passes no qualifier and no parameters,
        // so it fails when the scope has no definition for that class. App.serviceManager is
        // passed exactly as it stands when this runs.
        return new BusinessSimViewModel(
                ModuleExtKt.androidContext($this$viewModel),
                App.serviceManager,
                (AdditionalIdentitiesRepository) $this$viewModel.get(
                        Reflection.getOrCreateKotlinClass(AdditionalIdentitiesRepository.class), null, null),
                (PpsDataStore) $this$viewModel.get(Reflection.getOrCreateKotlinClass(PpsDataStore.class), null, null));
    }
}
