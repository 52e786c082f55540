/*
 * Application that installs MultiDex as soon as the base context is attached, before onCreate
 * runs.
 */
package max;

import android.app.Application;
import android.content.Context;
import androidx.multidex.MultiDex;

public class MainApplication extends Application
{
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
