/*
 * Wraps a non-null ZoomSDK instance and hands out its in-meeting service and meeting settings
 * helper. Each is fetched from the SDK on every call and never cached here.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import us.zoom.sdk.InMeetingService;
import us.zoom.sdk.MeetingSettingsHelper;
import us.zoom.sdk.ZoomSDK;

public final class ZoomSdkProvider {
    public final ZoomSDK zoomSdk;

    public ZoomSdkProvider(ZoomSDK zoomSDK) {
        Intrinsics.checkNotNullParameter(zoomSDK, "zoomSDK");

        zoomSdk = zoomSDK;
    }

    public final InMeetingService getInMeetingService() {
        return zoomSdk.getInMeetingService();
    }

    public final MeetingSettingsHelper getMeetingSettingsHelper() {
        return zoomSdk.getMeetingSettingsHelper();
    }
}
