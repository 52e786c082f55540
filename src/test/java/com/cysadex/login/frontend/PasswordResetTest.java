/*
 * Tests the forgotten-password flow. From the login screen, the reset link opens
 * PasswordResetActivity. A reset is then requested for an unknown number and for a known number.
 * The request helper waits for the dialog fragment that each outcome shows, and the server's
 * recorded resets must hold only the known number.
 */
package com.cysadex.login.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import androidx.appcompat.app.AppCompatActivity;
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import start.RunningApp;

/** Forgotten password: from the login screen, the reset request goes to the provider. */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {
    @Rule
    public final RunningApp running = new RunningApp();



    @Test
    public void knownNumberGetsResetAndUnknownOneTheFailureDialog() throws Exception {
        // The login screen is built with no Intent.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.resetAccountLink).performClick();
        Intent next = running.host.nextStarted(login, 1000);
        assertEquals(PasswordResetActivity.class.getName(), next.getComponent().getClassName());
        AppCompatActivity reset = Robolectric.buildActivity(PasswordResetActivity.class, next).setup().get();

        // The unknown number must bring up the failure dialog. The known number must bring up the
        // success dialog.
        assertNotNull(request(reset, "5559999999", "reqpassresetemailfailed"));
        assertNotNull(request(reset, "5550001001", "reqpassresetemailsuccess"));
        // The failed request must leave no entry on the server.
        assertEquals(List.of("5550001001"), running.server.store().passwordResets);
    }

    /**
     * Types the number, presses the button and polls for up to 5 s for a fragment with the given
     * tag. It returns that fragment, or null on timeout, which makes the callers' assertNotNull
     * fail.
     */
    private Object request(AppCompatActivity reset, String number, String dialogTag) throws Exception {
        ((EditText) reset.findViewById(R.id.numberEntryBox)).setText(number);
        reset.findViewById(R.id.resetPasswordButton).performClick();
        for (long end = System.currentTimeMillis() + 5000;
                reset.getSupportFragmentManager().findFragmentByTag(dialogTag) == null && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(reset, 200);
        }
        return reset.getSupportFragmentManager().findFragmentByTag(dialogTag);
    }
}
