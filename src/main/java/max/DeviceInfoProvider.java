/*
 * Zero-argument Kotlin function that captures a context and, on each invocation, returns the
 * device info KoinApp builds from it.
 */
package max;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import android.content.Context;

public final class DeviceInfoProvider extends Lambda implements Function0 {
    public final Context context;

    @Override
    public Object invoke() {
        return KoinApp.deviceInfo(this.context);
    }

    public DeviceInfoProvider(Context context) {
        super(0);
        this.context = context;
    }
}
