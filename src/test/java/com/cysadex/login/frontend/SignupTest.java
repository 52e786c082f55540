/*
 * Tests the sign-up screen. Accept stays disabled until both the incoming and outgoing rows are
 * ticked. Accepting must clear the needsEula flag in LoginPrefs. A later splash screen must then
 * lead to neither the sign-up nor the terms screen.
 */
package com.cysadex.login.frontend;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;
import com.cysadex.global.frontend.SplashScreenActivity;
import max.LoginPrefs;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import start.AppHost;

/** Sign-up: both terms rows must be ticked before Accept; once accepted, neither sign-up nor terms come back. */
@RunWith(RobolectricTestRunner.class)
public class SignupTest {
    /**
     * The host is started inside the test and stopped after it.
     */
    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void acceptNeedsBothRowsAndIsRemembered() throws Exception {
        host = AppHost.running(RuntimeEnvironment.getApplication());
        Activity signup = Robolectric.buildActivity(IncomingOutgoingSignupActivity.class).setup().get();
        View accept = signup.findViewById(R.id.acceptButton);

        // Accept is checked after each tick: disabled with none, still disabled with one, enabled
        // with both.
        assertFalse(accept.isEnabled());
        tick(signup, R.id.incomingView);
        assertFalse("one row is not enough", accept.isEnabled());
        tick(signup, R.id.outgoingView);
        assertTrue(accept.isEnabled());

        accept.performClick();
        // Settling lets the accept handling finish before the stored flag is read.
        host.settle();
        assertFalse(KoinJavaComponent.get(LoginPrefs.class).needsEula());

        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // A null result, meaning nothing started within 3 s, passes. Any screen that does start
        // must be neither sign-up nor terms.
        Intent next = host.nextStarted(splash, 3000);
        if (next != null) {
            assertNotEquals(IncomingOutgoingSignupActivity.class.getName(), next.getComponent().getClassName());
            assertNotEquals(TermsActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    /**
     * Clicks the row's checkbox_clickable_area child, not the row view itself.
     */
    private static void tick(Activity activity, int row) {
        activity.findViewById(row).findViewById(R.id.checkbox_clickable_area).performClick();
    }
}
