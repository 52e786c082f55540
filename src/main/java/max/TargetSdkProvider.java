/*
 * Reports the application's target SDK level as a decimal string, or an empty string when there is
 * no ApplicationInfo. The argument must be a Context.
 */
package max;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public final class TargetSdkProvider implements xl0 {
    public static final TargetSdkProvider instance = new TargetSdkProvider();

    @Override
    public String a(Object context) {
        ApplicationInfo applicationInfo = ((Context) context).getApplicationInfo();
        return applicationInfo != null ? String.valueOf(applicationInfo.targetSdkVersion) : "";
    }
}
