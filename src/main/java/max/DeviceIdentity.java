/*
 * Holds the device's ANDROID_ID, read once at construction, and a user agent string built on first
 * use. The lambda resolves BrandingUtils from Koin's root scope. It joins the branded app ID,
 * version name, Build fields and branded user agent text with '/'. The application context must
 * exist when this is constructed, and the Koin graph must be ready when the user agent is first
 * read.
 */
package max;

import org.koin.java.KoinJavaComponent;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Lazy;
import kotlin.LazyKt;
import android.os.Build;
import android.provider.Settings;

import com.cysadex.global.App;

public final class DeviceIdentity implements KoinComponent {

    /**
     * The device's ANDROID_ID.
     */
    public final String androidId;

    /**
     * Lazily built user agent:
     * AM_&lt;app id&gt;/&lt;version&gt;/&lt;manufacturer&gt;/&lt;model&gt;/&lt;OS release&gt;/&lt;brand user agent&gt;.
     */
    public final Lazy userAgentLazy;

    /**
     * Construction throws if the secure settings lookup returns null, and it needs App's context
     * to be available already.
     */
    public DeviceIdentity() {
        String androidID =
                Settings.Secure.getString(App.Companion.getContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
        Intrinsics.checkNotNullExpressionValue(androidID, "Secure.getString(App.con\u2026olver, Secure.ANDROID_ID)");
        this.androidId = androidID;

        final class UserAgentBuilder extends Lambda implements Function0 {
            @Override
            public Object invoke() {
                // The lookup happens only when the lazy value is first read, so BrandingUtils need
                // not be registered when the constructor runs.
                BrandingUtils branding = (BrandingUtils) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(BrandingUtils.class), null, null);
                StringBuilder sb = CommonUtils.newStringBuilder("AM_");
                String string = branding.resources.getString(com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R.string.BRAND_APPLICATION_ID);
                Intrinsics.checkNotNullExpressionValue(string, "resources.getString(R.string.BRAND_APPLICATION_ID)");
                sb.append(string);
                char c = '/';
                sb.append(c);
                sb.append(branding.getVersionName());
                sb.append(c);
                sb.append(Build.MANUFACTURER);
                sb.append(c);
                sb.append(Build.MODEL);
                sb.append(c);
                sb.append(Build.VERSION.RELEASE);
                sb.append(c);
                String string2 = branding.resources.getString(com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R.string.BRAND_USER_AGENT);
                Intrinsics.checkNotNullExpressionValue(string2, "resources.getString(R.string.BRAND_USER_AGENT)");
                sb.append(string2);
                return sb.toString();
            }

            public UserAgentBuilder() {
                super(0);
            }
        }
        // Kotlin's default lazy is synchronized. The first getUserAgent call builds the string,
        // and every later call returns the same cached one.
        this.userAgentLazy = LazyKt.lazy(new UserAgentBuilder());
    }

    public final String getUserAgent() {
        return (String) this.userAgentLazy.getValue();
    }

    @Override
    public Koin getKoin() {
        return KoinJavaComponent.getKoin();
    }
}
