package max;

import com.cysadex.global.App;

/**
 * Koin viewModel definition that builds a BusinessSimViewModel from the Android context, the app
 * service manager, and the identities repository and PPS data store taken from the scope.
 */
public final class PrepareFactory extends KotlinLambda implements TwoArgFunction {
    public static final PrepareFactory INSTANCE = new PrepareFactory();

    public PrepareFactory() {
        super(2);
    }

    @Override
    public Object invoke(final Object receiver, final Object parameters) {
        KoinScope $this$viewModel = (KoinScope) receiver;
        KoinParameters it = (KoinParameters) parameters;
        Intrinsics.e($this$viewModel, "$receiver");
        Intrinsics.e(it, "it");
        return new BusinessSimViewModel(
                GlobalKoin.androidContext($this$viewModel),
                App.serviceManager,
                (AdditionalIdentitiesRepository) $this$viewModel.get(
                        Reflection.a(AdditionalIdentitiesRepository.class), null, null),
                (PpsDataStore) $this$viewModel.get(Reflection.a(PpsDataStore.class), null, null));
    }
}
