package max;

import com.cysadex.common.ForegroundTracker;

/**
 * Initializer for a lazy value that resolves ForegroundTracker from the component's container; the
 * qualifier and block arguments are ignored.
 */
public final class ForegroundTrackerProvider extends KotlinLambda implements Function0 {
    public final KoinComponent koinComponent;

    @Override
    public final Object j() {
        return this.koinComponent.getKoin().a.a().a(
                Reflection.a(ForegroundTracker.class), null, null);
    }

    public ForegroundTrackerProvider(KoinComponent koinComponent, Qualifier qualifier, Function0 block) {
        super(0);
        this.koinComponent = koinComponent;
    }
}
