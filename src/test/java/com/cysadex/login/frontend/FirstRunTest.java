/*
 * Tests the first-run screens shown after a phone login with an account whose class of service
 * includes the business SIM. The setUp method marks the device as having telephony, accepts
 * permissions and terms, and logs in from the splash screen. It then requires the next screen to
 * be ConfigureBusinessSimActivity, and each test starts from that screen. One test confirms the
 * business SIM, which should take the mobile number from the provider and keep NativeVoice on. The
 * other declines it, which should turn NativeVoice off and lead to manual number entry. Every
 * later screen is built from the Intent the previous one started, through opened().
 */
package com.cysadex.login.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;
import com.cysadex.global.frontend.SplashScreenActivity;
import com.cysadex.main.frontend.MainActivity;
import com.cysadex.tutorial.frontend.MobileNumberEntryActivity;
import max.AccountTypes;
import max.CosSettings;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import start.AppHost;
import start.RunningApp;

/**
 * First-run setup after logging in on a phone with an account whose class of service has the
 * business SIM (NativeVoice): the screens AppLauncher puts in front of the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    @Rule
    public final RunningApp running = new RunningApp();
    private Activity businessSim;

    @Before
    public void setUp() throws Exception {
        // Telephony is turned on before the splash screen is built, so the app behaves as it would
        // on a phone from the first screen onward.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        running.host.allowPermissions();
        running.host.acceptTerms();
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Both waits are long because the splash screen has to reach the login screen, and the
        // login has to finish against the test server, before a next screen exists.
        Activity login = opened(running.host.nextStarted(splash, 5000));
        AppHost.logIn(login, "5550001003", "Carol3pass");
        businessSim = opened(running.host.nextStarted(login, 10000));
        assertEquals(ConfigureBusinessSimActivity.class, businessSim.getClass());
    }

    @Test
    public void businessSimTakesTheIdentityFromTheProviderAndSkipsMobileNumberEntry() throws Exception {
        // The dialog shown before any click is kept, so the loop can tell when a new dialog
        // appears. Clicks are retried every 200 ms for up to 5 s, because one click may not yet
        // show a dialog. If none appears, the cast below fails on the old dialog, or on null.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        for (long end = System.currentTimeMillis() + 5000;
                ShadowDialog.getLatestDialog() == before && System.currentTimeMillis() < end; ) {
            businessSim.findViewById(R.id.usingBusinessSimButton).performClick();
            running.host.nextStarted(businessSim, 200);
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog should lead straight to the main screen. The number entry screen
        // is skipped.
        Intent next = running.host.nextStarted(businessSim, 3000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The stored mobile number is the provider's number for the account, in +-prefixed form.
        // It differs from the number used to log in.
        assertEquals("+15550009003", AccountTypes.getString("mobilenumber", ""));
        assertTrue(KoinJavaComponent.get(CosSettings.class).isNativeVoiceEnabled());
    }

    @Test
    public void otherSimTurnsNativeVoiceOffAndAsksForTheMobileNumber() throws Exception {
        businessSim.findViewById(R.id.notUsingBusinessSimButton).performClick();
        Activity entry = opened(running.host.nextStarted(businessSim, 3000));
        assertEquals(MobileNumberEntryActivity.class, entry.getClass());
        assertFalse(KoinJavaComponent.get(CosSettings.class).isNativeVoiceEnabled());

        // The number box is found by its hint text, not by an id.
        EditText number = AppHost.boxSaying(entry.getWindow().getDecorView(), entry.getString(R.string.mobile_number_entry_hint));
        android.widget.Button continueButton = entry.findViewById(R.id.continueButton);
        assertEquals(entry.getString(R.string.global_Continue), continueButton.getText().toString());
        // The helper gets the views in the order they should read from top to bottom: the box,
        // then the button.
        AppHost.assertReadDown(number, continueButton);
        number.setText("5550007777");
        continueButton.performClick();
        Intent next = running.host.nextStarted(entry, 3000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A typed number is stored exactly as entered, with no + prefix added.
        assertEquals("5550007777", AccountTypes.getString("mobilenumber", ""));
    }

    /**
     * Builds the activity named by the Intent's component and runs it through setup, passing that
     * Intent on. A null Intent, meaning nothing started in time, fails here with a
     * NullPointerException. An unknown class name or a class that is not an Activity throws
     * instead of returning.
     */
    private static Activity opened(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }
}
