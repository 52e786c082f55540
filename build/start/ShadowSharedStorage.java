package start;

import android.os.Environment;
import java.io.File;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The device's shared storage, mounted as on a phone. Robolectric's device has none, so an app
 * finds no external media folder (Context.getExternalMediaDirs is empty); here it is Robolectric's
 * external storage folder.
 */
@Implements(className = "android.os.Environment$UserEnvironment", isInAndroidSdk = false)
public class ShadowSharedStorage extends ShadowEnvironment.ShadowUserEnvironment {
    @Implementation
    @Override
    protected File[] getExternalDirs() {
        return new File[] {Environment.getExternalStorageDirectory()};
    }
}
