package com.cysadex.call.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telecom.TelecomManager;
import android.view.View;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;
import java.util.Map;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowTelecomManager;
import start.RunningApp;

/**
 * Business-SIM call-through: a call dialled on the phone's own dialer is taken over, prepared with
 * the provider and placed through the access number it gives; a refused one is offered on the SIM.
 */
@RunWith(RobolectricTestRunner.class)
public class CallThroughTest {
    @Rule
    public final RunningApp running = new RunningApp();

    @Test
    public void dialledCallGoesThroughTheAccessNumberAndARefusedOneOnTheSim() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        running.host.logInAndRegister("5550001003", "Carol3pass");
        ShadowTelecomManager telecom = Shadows.shadowOf(app.getSystemService(TelecomManager.class));

        assertNull(dial(app, "5550001001"));
        waitFor(() -> telecom.getAllOutgoingCalls().size() == 1);
        assertEquals("tel:5550008003", telecom.getAllOutgoingCalls().get(0).address.toString());
        Map<?, ?> prepared = running.server.store().callActions.get(running.server.store().callActions.size() - 1);
        assertEquals("5550001001", ((Map<?, ?>) prepared.get("request")).get("number"));
        assertEquals("5550008003", dial(app, "5550008003"));

        // The provider can't take a two-digit number: the user calls it on the SIM instead.
        assertNull(dial(app, "12"));
        View[] useSim = new View[1];
        waitFor(() -> (useSim[0] = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE)))
                .getViews().stream().<View>map(v -> v.findViewById(R.id.useSimNumberButton))
                .filter(java.util.Objects::nonNull).findFirst().orElse(null)) != null);
        useSim[0].performClick();
        assertEquals("tel:12", telecom.getAllOutgoingCalls().get(1).address.toString());
        assertEquals("12", dial(app, "12"));
    }

    /** The phone's dialer places a call: the ordered broadcast's final result data is what it dials. */
    private String dial(Application app, String number) throws Exception {
        String[] dialled = {"-"};
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number),
                null, new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        dialled[0] = getResultData();
                    }
                }, null, Activity.RESULT_OK, number, null);
        waitFor(() -> !"-".equals(dialled[0]));
        return dialled[0];
    }

    private void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            running.host.settle();
            Thread.sleep(50);
        }
    }
}
