package stubs.engine;

import android.content.ContentResolver;
import android.provider.Settings;
import java.util.UUID;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSettings;

/**
 * Stand-in for the device's own identity: a device sets Settings.Secure.ANDROID_ID when it is set
 * up, Robolectric leaves it unset. This shadow answers one random 64-bit hex id per run while no
 * value has been put, and leaves every other setting to Robolectric.
 */
@Implements(value = Settings.Secure.class)
public class ShadowDeviceSettings extends ShadowSettings.ShadowSecure {
    private static final String ANDROID_ID =
            Long.toHexString(UUID.randomUUID().getMostSignificantBits() | Long.MIN_VALUE);

    @Implementation
    protected static String getString(ContentResolver resolver, String name) {
        String value = ShadowSettings.ShadowSecure.getString(resolver, name);
        return value == null && Settings.Secure.ANDROID_ID.equals(name) ? ANDROID_ID : value;
    }

    @Implementation
    protected static String getStringForUser(ContentResolver resolver, String name, int userHandle) {
        String value = ShadowSettings.ShadowSecure.getStringForUser(resolver, name, userHandle);
        return value == null && Settings.Secure.ANDROID_ID.equals(name) ? ANDROID_ID : value;
    }
}
