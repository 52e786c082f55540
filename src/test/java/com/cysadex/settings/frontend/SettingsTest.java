package com.cysadex.settings.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;
import java.util.Map;
import max.Tab;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import start.RunningApp;

/** Account settings that the provider keeps. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public final RunningApp running = new RunningApp();

    @Test
    public void transcriptionsTurnedOnAreSavedAtTheProviderAndShownAfterReopening() throws Exception {
        running.host.logInAndRegister("5550001001", "Alice1pass");
        running.host.acceptTerms();
        Activity settings = openSettings();
        settings.findViewById(R.id.transcriptionsView).performClick();
        Map<String, Object> stored = (Map<String, Object>) running.server.store().serviceData.get("5550001001").get("SubscriberTranscriptionSettings");
        for (long end = System.currentTimeMillis() + 5000; !Boolean.TRUE.equals(stored.get("Enabled")) && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(settings, 200);
        }
        assertEquals(Boolean.TRUE, stored.get("Enabled"));
        settings.finish();
        assertTrue(((CheckboxSettingsView) openSettings().findViewById(R.id.transcriptionsView)).isChecked());
    }

    /** The settings screen once it shows the account's settings. */
    private Activity openSettings() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class).putExtra("TabIdToFocus", Tab.SETTINGS);
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        View transcriptions = settings.findViewById(R.id.transcriptionsView);
        for (long end = System.currentTimeMillis() + 8000; transcriptions.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(settings, 200);
        }
        return settings;
    }
}
