/*
 * Robolectric tests that drive the settings screen as a signed-in user and check each change
 * against the test provider's stored data, its analytics feed or the chat server. Most tests reach
 * the screen through aliceOpensSettings, which logs in 5550001001, accepts the terms and calls
 * openSettings. openSettings builds the activity with the settings tab extra and waits until the
 * transcriptions row is visible. Changes are made by clicking views, and the app is paced by
 * repeated nextStarted calls, each loop bounded by a deadline. Persistence is checked by finishing
 * the activity and calling openSettings again, which builds a fresh instance that must read the
 * saved values.
 */
package com.cysadex.settings.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import max.Tab;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.packet.VCard;
import com.cysadex.common.frontend.TextAndCheckboxView;
import com.cysadex.contacts.frontend.ContactsSettingsActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import start.AppHost;
import start.RunningApp;

/** Account settings that the provider keeps. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The rule supplies running.host, used to log in and to pace the app, and running.server,
     * whose store and analytics the assertions read; every test and helper here reaches both
     * through this field.
     */
    @Rule
    public final RunningApp running = new RunningApp();

    @Test
    public void transcriptionsTurnedOnAreSavedAtTheProviderAndShownAfterReopening() throws Exception {
        Activity settings = aliceOpensSettings();
        CheckboxSettingsView transcriptions = settings.findViewById(R.id.transcriptionsView);
        // The map is fetched once and re-read on each pass, so the loop can only end early if the
        // server changes this same map object in place.
        Map<String, Object> stored = (Map<String, Object>) running.server.store().serviceData.get("5550001001").get("SubscriberTranscriptionSettings");
        // While the account is still connecting the change is refused with a toast (the box is
        // cleared again), and Alice taps it again.
        for (long end = System.currentTimeMillis() + 15000; !Boolean.TRUE.equals(stored.get("Enabled")) && System.currentTimeMillis() < end; ) {
            if (!transcriptions.isChecked()) {
                transcriptions.performClick();
            }
            running.host.nextStarted(settings, 200);
        }
        assertEquals(Boolean.TRUE, stored.get("Enabled"));
        settings.finish();
        // A fresh activity must show the box ticked, so the value must come from the saved setting
        // and not from the finished instance.
        assertTrue(((CheckboxSettingsView) openSettings().findViewById(R.id.transcriptionsView)).isChecked());
    }

    @Test
    public void checkboxRowDeclaredDisabledCantBeTapped() throws Exception {
        // settingEnabled=false reaches the row only through the attribute set given to its
        // constructor, so the check covers how the constructor reads that attribute.
        CheckboxSettingsView row = new CheckboxSettingsView(aliceOpensSettings(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.settingEnabled, "false").build());
        assertFalse(row.isClickable());
    }

    @Test
    public void everyRowOfTheSettingsScreenShowsItsName() throws Exception {
        Activity settings = aliceOpensSettings();
        // Comparing with an empty List.of() makes a failure print the rows that have no name.
        assertEquals(java.util.List.of(), AppHost.unnamedRows(settings.getWindow().getDecorView()));
        assertEquals(settings.getString(R.string.about_toolbar_title), ((SettingsView) settings.findViewById(R.id.aboutView)).getName());
    }

    @Test
    public void notifyWhenNeverAnalyticsOffAndPrimaryPhoneOffAreKeptAfterReopening() throws Exception {
        Activity settings = aliceOpensSettings();
        // The click opens a choice dialog; the 200 ms pause lets it show before getLatestDialog is
        // read.
        settings.findViewById(R.id.notifyWhenView).performClick();
        running.host.nextStarted(settings, 200);
        android.widget.ListView choices = ((androidx.appcompat.app.AlertDialog)
                org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
        // Item 0 is the choice the reopened screen must show as settings_notify_when_never.
        Shadows.shadowOf(choices).performItemClick(0);
        settings.findViewById(R.id.analyticsView).performClick();
        // The provider lets Alice choose whether this phone is the one incoming calls ring first.
        CheckboxSettingsView primary = settings.findViewById(R.id.incomingPrimaryPhoneView);
        // The primary-phone box starts ticked, so one click turns it off.
        assertTrue(primary.isChecked());
        primary.performClick();
        running.host.nextStarted(settings, 200);
        settings.finish();

        // openSettings builds a new instance, so every assertion below checks a saved value.
        Activity reopened = openSettings();
        assertEquals(reopened.getString(R.string.settings_notify_when_never),
                ((SettingsView) reopened.findViewById(R.id.notifyWhenView)).getValue());
        // With no notifications the messages ringtone can't be chosen.
        assertFalse(reopened.findViewById(R.id.messagesRingtoneView).isClickable());
        assertFalse(((CheckboxSettingsView) reopened.findViewById(R.id.analyticsView)).isChecked());
        assertFalse(((CheckboxSettingsView) reopened.findViewById(R.id.incomingPrimaryPhoneView)).isChecked());
    }

    @Test
    public void usageEventsGoToTheProvidersAnalyticsOnceTenAreStored() throws Exception {
        Activity settings = aliceOpensSettings();
        // Each change of the analytics setting is an event; the app sends its stored events in
        // one batch once there are ten.
        for (int clicks = 0; clicks < 10 && running.server.analytics().isEmpty(); clicks++) {
            settings.findViewById(R.id.analyticsView).performClick();
            for (long end = System.currentTimeMillis() + 1000; running.server.analytics().isEmpty() && System.currentTimeMillis() < end; ) {
                running.host.nextStarted(settings, 100);
            }
        }
        // Only the first batch is checked: it must hold an environment map and exactly 10 events.
        Map<String, Object> batch = (Map<String, Object>) running.server.analytics().get(0);
        assertTrue(batch.get("environment") instanceof Map);
        assertEquals(10, ((java.util.List<Object>) batch.get("events")).size());
        String events = batch.get("events").toString();
        // The events are matched through their toString form; analytics starts on, so the first
        // click's event must carry Enabled=false.
        assertTrue(events, events.contains("name=Setting changed") && events.contains("params={Enabled=false, Setting changed=Analytics enabled}"));
    }

    @Test
    public void messagesRingtoneChosenInThePhonesPickerIsShownAfterReopening() throws Exception {
        // The phone's tones play for a second.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        Activity settings = aliceOpensSettings();
        SettingsView ringtone = settings.findViewById(R.id.messagesRingtoneView);
        // The value must differ before the pick, so the final check can't pass on a default.
        assertNotEquals("Chime.ogg", ringtone.getValue());
        ringtone.performClick();
        // The picker intent is kept so the result below is delivered as the answer to that
        // request.
        Intent picker = Shadows.shadowOf(settings).getNextStartedActivity();
        assertEquals(android.media.RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        // The phone's ringtone picker answers with one of its tones.
        Shadows.shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(
                android.media.RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse("file:///system/media/audio/notifications/Chime.ogg")));
        running.host.nextStarted(settings, 200);
        settings.finish();

        assertEquals("Chime.ogg", ((SettingsView) openSettings().findViewById(R.id.messagesRingtoneView)).getValue());
    }

    @Test
    public void onlyContactsWithNumbersChosenInContactsShownIsKeptAfterReopening() throws Exception {
        Activity settings = aliceOpensSettings();
        TextAndCheckboxView only = contactsShownOption(settings);
        assertEquals(java.util.List.of(), AppHost.unnamedRows(only.getRootView()));
        assertFalse(only.isChecked());
        // The click goes to the checkbox's clickable area inside the row, not to the row itself.
        only.findViewById(R.id.checkbox_clickable_area).performClick();
        assertTrue(only.isChecked());
        settings.finish();

        // A new contacts-shown activity, opened from a new settings screen, must read the saved
        // choice.
        assertTrue(contactsShownOption(openSettings()).isChecked());
    }

    /** The "only contacts with numbers" option of the contacts-shown screen opened from settings. */
    private TextAndCheckboxView contactsShownOption(Activity settings) throws Exception {
        // The started intent must name ContactsSettingsActivity and is then used to build it, so
        // the new activity gets the same extras; the option is then polled for up to 5 s until
        // visible.
        settings.findViewById(R.id.contactsToDisplayView).performClick();
        Intent opened = running.host.nextStarted(settings, 1000);
        assertEquals(ContactsSettingsActivity.class.getName(), opened.getComponent().getClassName());
        Activity contactsShown = Robolectric.buildActivity(ContactsSettingsActivity.class, opened).setup().get();
        TextAndCheckboxView only = contactsShown.findViewById(R.id.only_show_contacts_with_numbers);
        for (long end = System.currentTimeMillis() + 5000; only.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(contactsShown, 200);
        }
        return only;
    }

    @Test
    public void avatarPickedAndCroppedIsUploadedToTheChatServer() throws Exception {
        // try-with-resources stops the chat server even when an assertion fails.
        try (AutoCloseable chat = AppHost.startChatServer()) {
            running.host.logInAndRegister("5550001002", "Bob2pass");
            running.host.acceptTerms();
            Activity settings = openSettings();
            settings.findViewById(R.id.changeAvatarButton).performClick();
            // The avatar button starts the cropper; its intent both builds the CropImageActivity
            // and is later the request whose result the settings screen receives.
            Intent cropping = running.host.nextStarted(settings, 2000);
            CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, cropping).setup().get();
            // The photo the user picks in the gallery app the cropper asks.
            File photo = new File(settings.getCacheDir(), "photo.png");
            // The photo picked is a 120 by 80 solid blue PNG written to the app cache.
            Bitmap image = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
            image.eraseColor(Color.BLUE);
            try (FileOutputStream out = new FileOutputStream(photo)) {
                image.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ShadowActivity cropShadow = Shadows.shadowOf(cropper);
            // The cropper's own started activity, the gallery pick, is answered with the photo's
            // file URI, after which the cropper must finish with RESULT_OK.
            cropShadow.receiveResult(cropShadow.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            assertEquals(Activity.RESULT_OK, cropShadow.getResultCode());
            // The cropper's result intent is delivered to the settings screen as the answer to the
            // cropping request.
            Shadows.shadowOf(settings).receiveResult(cropping, Activity.RESULT_OK, cropShadow.getResultIntent());
            // The cropped photo is Bob's avatar on the chat server, as another user sees it.
            XMPPConnection alice = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", 5222, "localhost"));
            alice.connect();
            alice.login("5550001001", "Alice1pass", "test");
            try {
                VCard card = new VCard();
                // The vCard is reloaded on each pass for up to 10 s until it carries an avatar,
                // with the app paced between loads.
                for (long end = System.currentTimeMillis() + 10000; card.getAvatar() == null && System.currentTimeMillis() < end; ) {
                    running.host.nextStarted(settings, 200);
                    card.load(alice, "5550001002@localhost");
                }
                assertTrue(card.getAvatar().length > 0);
            } finally {
                alice.disconnect();
            }
        }
    }

    /** The settings screen once it shows the account's settings. */
    private Activity aliceOpensSettings() throws Exception {
        // Login and terms acceptance come first, so the settings screen opens for this account.
        running.host.logInAndRegister("5550001001", "Alice1pass");
        running.host.acceptTerms();
        return openSettings();
    }

    private Activity openSettings() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class).putExtra("TabIdToFocus", Tab.SETTINGS);
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        View transcriptions = settings.findViewById(R.id.transcriptionsView);
        // The row's visibility is polled for up to 8 s and taken to mean the account's settings
        // have loaded; the activity is returned even if the deadline passes.
        for (long end = System.currentTimeMillis() + 8000; transcriptions.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(settings, 200);
        }
        return settings;
    }
}
