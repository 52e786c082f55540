package max;

import android.content.Context;

public final class DeviceInfoProvider extends vx2 implements ow2 {
    public final Context context;

    @Override
    public Object j() {
        // Evaluated on each call, using the context captured at construction.
        return KoinApp.deviceInfo(this.context);
    }

    public DeviceInfoProvider(Context context) {
        this.context = context;
        super(0);
    }
}
