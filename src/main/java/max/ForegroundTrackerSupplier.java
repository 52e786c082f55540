package max;

import com.cysadex.common.ForegroundTracker;

/**
 * Resolves ForegroundTracker from the Koin root scope each time it is invoked. The qualifier and
 * parameters are not used.
 */
public final class ForegroundTrackerSupplier extends KotlinLambda implements Function0 {
    public final KoinComponent koinComponent;

    public ForegroundTrackerSupplier(KoinComponent koinComponent, Qualifier qualifier, Function0 parameters) {
        super(0);
        this.koinComponent = koinComponent;
    }

    @Override
    public final Object invoke() {
        return koinComponent.getKoin().scopeRegistry.getRootScope().get(Reflection.getOrCreateKotlinClass(ForegroundTracker.class), null, null);
    }
}
