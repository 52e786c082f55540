/*
 * Checks the call-manager panels of the settings screen against the subscriber's service data in
 * the fake provider. Each test logs in, opens SettingsActivity on a tab and waits until a row
 * shows the provider's state. It then clicks rows, checkboxes or dialogs, and polls the store's
 * live map until the expected field changes, each poll step also letting the app run for up to 200
 * ms through nextStarted. Most tests finish the screen and open it again to see the saved choice
 * read back. The ECM and ICM tests first rewrite Bob's class of service in the store, so that the
 * login sees it.
 */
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
import androidx.recyclerview.widget.RecyclerView;
import com.cysadex.contacts.frontend.ChooseContactNumberActivity;
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;
import com.cysadex.settings.frontend.SettingsActivity;
import java.util.List;
import java.util.Map;
import max.Tab;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import start.RunningApp;

/**
 * The call manager on the settings screen: the business one for a subscriber the provider gives
 * BCM, the easy one for a class of service with ECM.
 */
@RunWith(RobolectricTestRunner.class)
public class CallManagerTest {
    @Rule
    public final RunningApp running = new RunningApp();

    /**
     * Terms are accepted after registering, as each test here needs before opening settings.
     */
    private void logIn(String number, String password) throws Exception {
        running.host.logInAndRegister(number, password);
        running.host.acceptTerms();
    }

    @Test
    public void doNotDisturbAndPriorityCallersChosenAreSavedAtTheProviderAndShownAgainAfterReopening() throws Exception {
        logIn("5550001001", "Alice1pass");
        Activity settings = openSettings();
        // The first row (allow priority callers) leaves the rows below it their place on the screen.
        assertTrue(settings.findViewById(R.id.bcm_available_selector).getHeight() > 0);
        choose(settings, R.id.bcm_dnd_selector);
        // dnd is the store's live map, so the loop below sees the app's save as it lands; it stops
        // at Enabled true or after 5 seconds.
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
        // The screen is finished so that the next instance has to read the choices back from the
        // provider.
        settings.finish();

        Activity reopened = openSettings();
        assertTrue(selected(reopened, R.id.bcm_dnd_selector));
        assertFalse(selected(reopened, R.id.bcm_available_selector));
        assertTrue(((CheckBox) reopened.findViewById(R.id.bcm_allow_priority_callers_checkbox)).isChecked());
    }

    @Test
    public void forwardingIsRefusedWithoutANumberAndTheNumberTypedIsSavedAtTheProvider() throws Exception {
        logIn("5550001001", "Alice1pass");
        Activity settings = openSettings();
        // With no forwarding number saved, the row only shows the toast, and Enabled stays false
        // at the provider.
        choose(settings, R.id.forward_to_another_number);
        assertEquals(settings.getString(R.string.call_manager_forwarding_number_required), ShadowToast.getTextOfLatestToast());
        Map<String, Object> forwarding = (Map<String, Object>) running.server.store().serviceData.get("5550001001").get("SubscriberUncondCallForw");
        assertEquals(Boolean.FALSE, forwarding.get("Enabled"));

        settings.findViewById(R.id.call_manager_forwarding_number).performClick();
        // Gives the number dialog time to show before it is taken as the latest dialog.
        running.host.nextStarted(settings, 200);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The contact chooser, turned while it shows, keeps its picker on the screen.
        dialog.findViewById(R.id.call_manager_forward_button).performClick();
        Intent choose = running.host.nextStarted(settings, 2000);
        assertEquals(ChooseContactNumberActivity.class.getName(), choose.getComponent().getClassName());
        // recreate stands in for turning the device: the chooser's fragment, found by its tag,
        // must still show its view.
        ChooseContactNumberActivity turned = Robolectric.buildActivity(ChooseContactNumberActivity.class, choose).setup().recreate().get();
        assertTrue(turned.getSupportFragmentManager().findFragmentByTag("chooseContactNumberFragment").getView().isShown());
        // The chooser is closed without a choice, and the number is typed straight into the dialog
        // instead.
        turned.finish();
        ((EditText) dialog.findViewById(R.id.call_manager_forward_edit_text)).setText("5550007777");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (long end = System.currentTimeMillis() + 5000; !Boolean.TRUE.equals(forwarding.get("Enabled")) && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(settings, 200);
        }
        assertEquals(Boolean.TRUE, forwarding.get("Enabled"));
        assertEquals("5550007777", forwarding.get("Number"));
    }

    @Test
    public void phonesToRingChosenAreSavedAtTheProviderAndShownAgainAfterReopening() throws Exception {
        logIn("5550001001", "Alice1pass");
        Activity settings = openSettings();
        Map<String, Object> fmfm = (Map<String, Object>) running.server.store().serviceData.get("5550001001").get("SubscriberFMFM");
        choose(settings, R.id.ring_all_phones_together_text);
        // Polls until the mode is Simultaneous, then checks that FMFM is also enabled.
        for (long end = System.currentTimeMillis() + 5000; !"Simultaneous".equals(fmfm.get("Mode")) && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(settings, 200);
        }
        assertEquals(Boolean.TRUE, fmfm.get("Enabled"));
        assertEquals("Simultaneous", fmfm.get("Mode"));
        settings.finish();

        Activity reopened = openSettings();
        assertTrue(selected(reopened, R.id.ring_all_phones_together_text));
        assertFalse(selected(reopened, R.id.ring_account_phone_text));
        // Choosing only the account's phone turns FMFM off instead of changing the mode.
        choose(reopened, R.id.ring_account_phone_text);
        for (long end = System.currentTimeMillis() + 5000; !Boolean.FALSE.equals(fmfm.get("Enabled")) && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(reopened, 200);
        }
        assertEquals(Boolean.FALSE, fmfm.get("Enabled"));
    }

    @Test
    public void easyCallManagerStateAndForwardingNumberAreSavedAtTheProviderAndShownAgainAfterReopening() throws Exception {
        // Bob's class of service is set up before login, so the ECM panel appears for him.
        Map<String, Object> bob = bobsIncomingCallManager("ecm");
        logIn("5550001002", "Bob2pass");
        // Waits until any one of the three ECM rows is selected.
        Activity settings = openSettings(Tab.ECM, R.id.ecm_available_selector, R.id.ecm_dnd_selector, R.id.ecm_forward_selector);
        assertTrue(selected(settings, R.id.ecm_available_selector));
        assertEquals(List.of(), start.AppHost.unnamedRows(settings.getWindow().getDecorView()));
        Map<String, Object> icm = (Map<String, Object>) bob.get("Meta_SubscriberDevice_MetaSphere_ICM");
        choose(settings, R.id.ecm_dnd_selector);
        // Do not disturb is saved as the profile at index 1 of the ICM data.
        awaitActiveProfile(settings, icm, 1);

        // Forwarding with no number: the number is asked for, and cancelling keeps do not disturb.
        choose(settings, R.id.ecm_forward_selector);
        running.host.nextStarted(settings, 200);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // While the number is empty, the positive button is disabled; cancelling leaves the
        // earlier selection in place.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        running.host.nextStarted(settings, 300);
        assertTrue(selected(settings, R.id.ecm_dnd_selector));

        choose(settings, R.id.ecm_forward_selector);
        running.host.nextStarted(settings, 200);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.call_manager_forward_edit_text)).setText("5550007777");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Forwarding is saved as the profile at index 2.
        awaitActiveProfile(settings, icm, 2);
        // The destinations are read through JSON to reach the nested underscore values; the first
        // destination holds the forward number.
        org.json.JSONObject forward = new org.json.JSONArray((List<Object>) icm.get("PersonalDestinations")).getJSONObject(0);
        assertEquals("PersonalDestinationForward", forward.getJSONObject("Name").getString("_"));
        assertEquals("5550007777", forward.getJSONObject("Number").getJSONObject("Number").getString("_"));
        settings.finish();

        // The reopened screen only needs the forwarding row to be selected.
        Activity reopened = openSettings(Tab.ECM, R.id.ecm_forward_selector);
        assertTrue(selected(reopened, R.id.ecm_forward_selector));
        assertFalse(selected(reopened, R.id.ecm_dnd_selector));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "h800dp") // a phone's height: the profiles stand below the toolbar
    public void icmProfileChosenIsSavedAtTheProviderAndShownAgainAfterReopening() throws Exception {
        Map<String, Object> bob = bobsIncomingCallManager("icm");
        Map<String, Object> icm = (Map<String, Object>) bob.get("Meta_SubscriberDevice_MetaSphere_ICM");
        // Replaces the profiles with two named ones; the app lists their presentation names along
        // with Time-based, and In the office starts out checked.
        icm.put("Profiles", List.of(
                Map.of("Name", Map.of("_", "ProfileInOffice"), "PresentationName", Map.of("_", "In the office")),
                Map.of("Name", Map.of("_", "ProfileAway"), "PresentationName", Map.of("_", "Away"))));
        logIn("5550001002", "Bob2pass");
        Activity settings = openIcmOptions();
        android.view.View profiles = settings.findViewById(R.id.icmOptionsList);
        start.AppHost.assertReadDown(((android.view.View) profiles.getParent()).findViewById(R.id.toolbar), profiles);
        assertEquals(List.of("Away", "In the office", "Time-based"), icmOptions(settings, false));
        assertEquals(List.of("In the office"), icmOptions(settings, true));

        ((RecyclerView) settings.findViewById(R.id.icmOptionsList)).getChildAt(0).performClick();
        awaitActiveProfile(settings, icm, 1);
        settings.finish();

        // A fresh screen shows Away as the checked profile, read back from the provider.
        assertEquals(List.of("Away"), icmOptions(openIcmOptions(), true));
    }

    /** The settings screen once its ICM profiles are listed. */
    private Activity openIcmOptions() throws Exception {
        // Ready once a checked profile is shown.
        return openSettings(Tab.ICM, settings -> !icmOptions(settings, true).isEmpty());
    }

    /** The names of the listed ICM profiles, or of the one checked. */
    private static List<String> icmOptions(Activity settings, boolean checkedOnly) {
        RecyclerView list = settings.findViewById(R.id.icmOptionsList);
        List<String> names = new java.util.ArrayList<>();
        // A null list, before the panel is inflated, yields an empty result.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The radio button and the text are looked up inside each row view.
            if (!checkedOnly || ((RadioButton) row.findViewById(R.id.call_manager_status_radio_button)).isChecked()) {
                names.add(((android.widget.TextView) row.findViewById(R.id.call_manager_status_text)).getText().toString());
            }
        }
        return names;
    }

    /** Bob's service data, his class of service giving ECM at the given service level (ecm or icm). */
    private Map<String, Object> bobsIncomingCallManager(String serviceLevel) {
        Map<String, Object> bob = running.server.store().serviceData.get("5550001002");
        Map<String, Object> cos = (Map<String, Object>) bob.get("ClassOfService");
        ((List<Object>) cos.get("SubscribedMashups")).set(0, "Accession Mobile [Vid + CJ + CTD + IM + VVM + CH + CT + TWC + ECM]");
        cos.put("IchServiceLevel", serviceLevel);
        return bob;
    }

    /** Waits until the provider's ICM data has the profile at index as its active choice. */
    private void awaitActiveProfile(Activity settings, Map<String, Object> icm, int index) throws Exception {
        // Starts empty so the loop runs at least once. The active choice is compared as JSON text:
        // for index 2 it must read [{"_":2}].
        String active = "";
        for (long end = System.currentTimeMillis() + 5000; !active.equals("[{\"_\":" + index + "}]") && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(settings, 200);
            active = String.valueOf(new org.json.JSONObject((Map<String, Object>) icm.get("MasterNarrative")).opt("ActiveChoice"));
        }
        assertEquals("[{\"_\":" + index + "}]", active);
    }

    /** The settings screen once the business call manager shows the provider's state (Available). */
    private Activity openSettings() throws Exception {
        return openSettings(Tab.BCM, R.id.bcm_available_selector, R.id.bcm_dnd_selector);
    }

    /** The settings screen on the call manager of tab, once one of the rows is selected. */
    private Activity openSettings(Tab tab, int... rows) throws Exception {
        // The screen counts as shown when any one of the given rows is selected.
        return openSettings(tab, settings -> java.util.Arrays.stream(rows).anyMatch(row -> selected(settings, row)));
    }

    /** The settings screen on the call manager of tab, once it shows what the provider has. */
    private Activity openSettings(Tab tab, java.util.function.Predicate<Activity> shown) throws Exception {
        // TabIdToFocus picks the panel the screen opens on.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class).putExtra("TabIdToFocus", tab);
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        // Returns even if the condition never held within 8 seconds; callers then assert on the
        // screen themselves.
        for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end && !shown.test(settings); ) {
            running.host.nextStarted(settings, 200);
        }
        return settings;
    }

    /** A status row shows its selection on its radio button. */
    private static boolean selected(Activity settings, int rowId) {
        // Reads the row's radio button rather than any state on the row itself.
        return ((RadioButton) settings.findViewById(rowId).findViewById(R.id.call_manager_status_radio_button)).isChecked();
    }

    private static void choose(Activity settings, int rowId) {
        View row = settings.findViewById(rowId);
        // The click goes to the inner status row, not to the outer view found by the row's id.
        row.findViewById(R.id.call_manager_status_row).performClick();
    }
}
