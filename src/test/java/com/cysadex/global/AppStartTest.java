/*
 * Starts the app as Android would under Robolectric and checks each step: the manifest's
 * Application is App, AppHost.running brings up the engine so AppService.instance is set, and the
 * launcher screen moves on. A second test checks the file the start copies. Each test keeps its
 * host for tearDown to stop.
 */
package com.cysadex.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import com.cysadex.engine.AppService;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import start.AppHost;

/** The program's start as Android runs it: App from the manifest, the engine, then the launcher. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void launcherWithoutAccountLeadsToSignUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof App);
        host = AppHost.running(app);
        assertNotNull(AppService.instance);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class is not named here: it comes from the package manager's launch intent,
        // so the test follows whatever the manifest declares as launcher.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        // Waits up to 5000 ms for the splash to start another screen; with no account stored that
        // should be sign-up.
        Intent next = host.nextStarted(splash, 5000);
        assertNotNull("the splash screen moved on", next);
        assertEquals("com.cysadex.login.frontend.IncomingOutgoingSignupActivity",
                next.getComponent().getClassName());
    }

    @Test
    public void startInstallsTheBrandedRingtone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        host = AppHost.running(app);
        // Expected in the first external media dir under Ringtones, named by the
        // BRAND_RINGTONE_NAME string plus .mp3; a length equal to the bundled asset's shows the
        // whole file was copied.
        java.io.File ringtone = new java.io.File(app.getExternalMediaDirs()[0],
                "Ringtones/" + app.getString(com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R.string.BRAND_RINGTONE_NAME) + ".mp3");
        assertEquals(app.getAssets().openFd("ringtone.mp3").getLength(), ringtone.length());
    }
}
