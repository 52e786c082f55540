package max;

import android.content.Context;

import com.cysadex.global.App;

/**
 * Koin factory for a CallingModeViewModel. App.serviceManager must already be set when it runs, or
 * the not-null check throws.
 */
public final class CacheModuleFactory extends KotlinLambda implements TwoArgFunction {
    public static final CacheModuleFactory INSTANCE = new CacheModuleFactory();

    public CacheModuleFactory() {
        super(2);
    }

    @Override
    public Object invoke(Object o, Object o1) {
        KoinScope receiver = (KoinScope) o;
        KoinParameters it = (KoinParameters) o1;
        Intrinsics.e(receiver, "$receiver");
        Intrinsics.e(it, "it");
        Context context = GlobalKoin.androidContext(receiver);
        AccountInterface serviceManager = App.serviceManager;
        Intrinsics.checkNotNull(serviceManager);
        return new CallingModeViewModel(context, serviceManager);
    }
}
