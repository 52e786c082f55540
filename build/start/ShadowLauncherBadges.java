package start;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * The device's home screen, which takes the badge counts apps broadcast
 * (android.intent.action.BADGE_COUNT_UPDATE), as a launcher with badges does. Robolectric's device
 * has no launcher, so the app found badges unsupported. The counts stay in Robolectric's record of
 * sent broadcasts.
 */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class ShadowLauncherBadges extends ShadowApplicationPackageManager {
    @Implementation
    @Override
    protected List<ResolveInfo> queryBroadcastReceivers(Intent intent, int flags) {
        List<ResolveInfo> found = super.queryBroadcastReceivers(intent, flags);
        if (found.isEmpty() && "android.intent.action.BADGE_COUNT_UPDATE".equals(intent.getAction())) {
            ResolveInfo launcher = new ResolveInfo();
            launcher.activityInfo = new ActivityInfo();
            launcher.activityInfo.packageName = "com.android.launcher3";
            launcher.activityInfo.name = "com.android.launcher3.BadgeReceiver";
            found = new ArrayList<>(found);
            found.add(launcher);
        }
        return found;
    }
}
