package com.cysadex.callmanager.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import androidx.appcompat.app.AlertDialog;
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;
import com.cysadex.settings.frontend.SettingsActivity;
import java.util.Map;
import max.Tab;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import start.RunningApp;

/** The business call manager on the settings screen, for a subscriber the provider gives BCM. */
@RunWith(RobolectricTestRunner.class)
public class CallManagerTest {
    @Rule
    public final RunningApp running = new RunningApp();

    @Before
    public void logIn() throws Exception {
        running.host.logInAndRegister("5550001001", "Alice1pass");
        running.host.acceptTerms();
    }

    @Test
    public void doNotDisturbAndPriorityCallersChosenAreSavedAtTheProviderAndShownAgainAfterReopening() throws Exception {
        Activity settings = openSettings();
        choose(settings, R.id.bcm_dnd_selector);
        Map<String, Object> dnd = (Map<String, Object>) running.server.store().serviceData.get("5550001001").get("SubscriberDoNotDisturb");
        for (long end = System.currentTimeMillis() + 5000; !Boolean.TRUE.equals(dnd.get("Enabled")) && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(settings, 200);
        }
        assertEquals(Boolean.TRUE, dnd.get("Enabled"));
        // Priority callers still ring through do not disturb.
        ((CheckBox) settings.findViewById(R.id.bcm_allow_priority_callers_checkbox)).setChecked(true);
        for (long end = System.currentTimeMillis() + 5000; !Boolean.TRUE.equals(dnd.get("AllowPriorityCallers")) && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(settings, 200);
        }
        assertEquals(Boolean.TRUE, dnd.get("AllowPriorityCallers"));
        settings.finish();

        Activity reopened = openSettings();
        assertTrue(selected(reopened, R.id.bcm_dnd_selector));
        assertFalse(selected(reopened, R.id.bcm_available_selector));
        assertTrue(((CheckBox) reopened.findViewById(R.id.bcm_allow_priority_callers_checkbox)).isChecked());
    }

    @Test
    public void forwardingIsRefusedWithoutANumberAndTheNumberTypedIsSavedAtTheProvider() throws Exception {
        Activity settings = openSettings();
        choose(settings, R.id.forward_to_another_number);
        assertEquals(settings.getString(R.string.call_manager_forwarding_number_required), ShadowToast.getTextOfLatestToast());
        Map<String, Object> forwarding = (Map<String, Object>) running.server.store().serviceData.get("5550001001").get("SubscriberUncondCallForw");
        assertEquals(Boolean.FALSE, forwarding.get("Enabled"));

        settings.findViewById(R.id.call_manager_forwarding_number).performClick();
        running.host.nextStarted(settings, 200);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.call_manager_forward_edit_text)).setText("5550007777");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (long end = System.currentTimeMillis() + 5000; !Boolean.TRUE.equals(forwarding.get("Enabled")) && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(settings, 200);
        }
        assertEquals(Boolean.TRUE, forwarding.get("Enabled"));
        assertEquals("5550007777", forwarding.get("Number"));
    }

    /** The settings screen once the call manager shows the provider's state (Available). */
    private Activity openSettings() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class).putExtra("TabIdToFocus", Tab.BCM);
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end
                && !selected(settings, R.id.bcm_available_selector) && !selected(settings, R.id.bcm_dnd_selector); ) {
            running.host.nextStarted(settings, 200);
        }
        return settings;
    }

    /** A status row shows its selection on its radio button. */
    private static boolean selected(Activity settings, int rowId) {
        return ((RadioButton) settings.findViewById(rowId).findViewById(R.id.call_manager_status_radio_button)).isChecked();
    }

    private static void choose(Activity settings, int rowId) {
        View row = settings.findViewById(rowId);
        row.findViewById(R.id.call_manager_status_row).performClick();
    }
}
