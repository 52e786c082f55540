/*
 * Exercises the help and feedback flows under Robolectric, using the RunningApp host and server.
 * It covers the About screen and reporting a problem by email with an encrypted zip of logs. It
 * also covers rating from the toolbar and from a notification, the entry points to report and
 * help, and uploading a stored critical error at the next start. Tests seed the state the code
 * reads, such as shared preferences, a trace file or Android's clock. They then press views and
 * inspect the resulting dialogs, started intents, notifications or server store, waiting in
 * time-bounded loops whose outcome the assertions decide.
 */
package com.cysadex.settings.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;
import com.cysadex.login.frontend.LoginActivity;
import com.cysadex.main.frontend.MainActivity;
import com.cysadex.rating.frontend.RatingActivity;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import max.CrashReportBundle;
import net.lingala.zip4j.io.inputstream.ZipInputStream;
import net.lingala.zip4j.model.LocalFileHeader;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import start.RunningApp;

/** About, report a problem and rating, as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class HelpAndFeedbackTest {
    /**
     * The rule supplies the host that pumps screens and the server whose store receives uploaded
     * client logs.
     */
    @Rule
    public final RunningApp running = new RunningApp();



    /**
     * About shows the version and loads its pages, Send feedback opens the report screen, and
     * sending produces an email chooser with a password-protected zip of logs.
     */
    @Test
    public void aboutShowsVersionAndPagesAndReportsProblemByEmailWithZippedLogs() throws Exception {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertTrue(((TextView) about.findViewById(R.id.aboutVersion)).getText().toString().contains("18718"));
        // Both web views are checked through the shadow's last loaded URL, since nothing is
        // rendered.
        assertEquals("http://127.0.0.1:8480/web/about.html",
                Shadows.shadowOf((WebView) about.findViewById(R.id.aboutWebView)).getLastLoadedUrl());
        assertEquals("http://127.0.0.1:8480/web/license.html",
                Shadows.shadowOf((WebView) about.findViewById(R.id.licenseWebView)).getLastLoadedUrl());
        // The service status text is a Spanned, so its link is read from the first URLSpan and not
        // from the visible text.
        Spanned status = (Spanned) ((TextView) about.findViewById(R.id.aboutServiceStatus)).getText();
        assertEquals("http://127.0.0.1:8480/web/service-status.html",
                status.getSpans(0, status.length(), URLSpan.class)[0].getURL());
        about.findViewById(R.id.aboutSendFeedback).performClick();
        Intent next = running.host.nextStarted(about, 1000);
        assertEquals(ReportAProblemActivity.class.getName(), next.getComponent().getClassName());

        // The report screen is built from the intent About started.
        Activity report = Robolectric.buildActivity(ReportAProblemActivity.class, next).setup().get();
        ((EditText) report.findViewById(R.id.reportDescription)).setText("Calls drop after a minute");
        // The unique ID stored by an earlier run of the app names this report too.
        report.getSharedPreferences("PREF_UNIQUE_ID", 0).edit().putString("PREF_UNIQUE_ID", "0123abcd").commit();
        // Clearing the builder's unique ID makes the report take the ID from the preference
        // written just above, which the attachment name must then contain.
        CrashReportBundle.Builder.setUniqueId(null);
        report.findViewById(R.id.reportSend).performClick();
        // Sending shows an AlertDialog once the report is ready; the loop settles and sleeps 100
        // ms at a time, for up to 10 seconds, until one appears.
        for (long end = System.currentTimeMillis() + 10000;
                !(ShadowDialog.getLatestDialog() instanceof AlertDialog) && System.currentTimeMillis() < end; ) {
            running.host.settle();
            Thread.sleep(100);
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the positive button's handler start the share chooser.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = Shadows.shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the email intent in EXTRA_INTENT, and its EXTRA_STREAM list holds the
        // attached file URIs.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> attached = email.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertTrue(attached.get(0).toString(), attached.get(0).getPath().endsWith(".zip"));
        // The unique ID sits between dashes in the zip's name, so a name containing -0123abcd-
        // passes.
        assertTrue(attached.get(0).toString(), attached.get(0).getLastPathSegment().contains("-0123abcd-"));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).startsWith("Calls drop after a minute"));
        // The archive is encrypted with the report password the task passes.
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(
                CrashReportBundle.Builder.getLogDirectory(report), attached.get(0).getLastPathSegment())),
                "<REPORT_PASSWORD>".toCharArray())) {
            // Each entry is read to its end to count its bytes, and the results are joined as
            // name=size pairs such as info.txt=512, so one regex can check them.
            StringBuilder names = new StringBuilder();
            for (LocalFileHeader entry; (entry = zip.getNextEntry()) != null; ) {
                int size = 0;
                for (int n; (n = zip.read(new byte[4096])) > 0; ) size += n;
                names.append(entry.getFileName()).append('=').append(size).append(' ');
            }
            // The first size digit must be 1 to 9, so an info.txt of size 0 fails while any
            // non-empty one passes.
            assertTrue(names.toString(), names.toString().matches(".*info\\.txt=[1-9].*"));
        }
    }

    /**
     * Accepting the toolbar's rating prompt opens the rating screen, and a five-star rating with a
     * comment leads to a dialog whose yes button opens the store page.
     */
    @Test
    public void highRatingIsRecordedAndOffersTheStore() throws Exception {
        running.host.logInAndRegister("5550001002", "Bob2pass");
        // The main screen's rating button asks whether Bob will rate the app; yes opens the rating screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        android.view.View rate = main.findViewById(R.id.toolbarRating);
        // The rating button is polled for up to 5 seconds until it becomes visible.
        for (long end = System.currentTimeMillis() + 5000; rate.getVisibility() != android.view.View.VISIBLE && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(main, 200);
        }
        assertEquals(android.view.View.VISIBLE, rate.getVisibility());
        rate.performClick();
        // Idling lets the click show the confirmation dialog that is read next.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent opened = running.host.nextStarted(main, 500);
        assertEquals(RatingActivity.class.getName(), opened.getComponent().getClassName());
        Activity rating = Robolectric.buildActivity(RatingActivity.class, opened).setup().get();
        running.host.nextStarted(rating, 500);
        ((RatingBar) rating.findViewById(R.id.ratingStarsBar)).setRating(5f);
        ((EditText) rating.findViewById(R.id.ratingCommentTextBox)).setText("Clear calls");
        // After submitting, the rating screen is pumped for 500 ms so the store dialog is shown
        // before it is read.
        rating.findViewById(R.id.rating_submit_button).performClick();
        running.host.nextStarted(rating, 500);
        AlertDialog store = (AlertDialog) ShadowDialog.getLatestDialog();
        store.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The store intent is the rating screen's next started activity, and it must point at this
        // package's store page.
        Intent market = Shadows.shadowOf(rating).getNextStartedActivity();
        assertEquals("market://details?id=" + rating.getPackageName(), market.getDataString());
    }

    /**
     * Report a problem opens from the login screen with LaunchedFromSettings false and from
     * settings with it true, and Help in settings opens the help page as a web link.
     */
    @Test
    public void loginScreenAndSettingsOpenReportAProblemAndSettingsOpenHelp() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.submitDiagsLink).performClick();
        Intent fromLogin = running.host.nextStarted(login, 500);
        assertEquals(ReportAProblemActivity.class.getName(), fromLogin.getComponent().getClassName());
        // The default is true, so the check fails if the extra is missing; the login entry must
        // set false explicitly.
        assertFalse(fromLogin.getBooleanExtra("LaunchedFromSettings", true));

        running.host.logInAndRegister("5550001002", "Bob2pass");
        Activity settings = Robolectric.buildActivity(StandaloneSettingsActivity.class).setup().get();
        // Pumped for 500 ms before the click so the settings screen's views are ready.
        running.host.nextStarted(settings, 500);
        settings.findViewById(R.id.sendReportView).performClick();
        Intent fromSettings = running.host.nextStarted(settings, 500);
        assertEquals(ReportAProblemActivity.class.getName(), fromSettings.getComponent().getClassName());
        // Here the default is false, so only an explicit true passes.
        assertTrue(fromSettings.getBooleanExtra("LaunchedFromSettings", false));
        settings.findViewById(R.id.helpView).performClick();
        // Help starts a VIEW intent for the help page, not an app screen.
        Intent help = Shadows.shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("http://127.0.0.1:8480/web/help.html", help.getDataString());
    }

    /**
     * A crash recorded before this start is uploaded to the server once the main screen opens,
     * with the trace shortened and a dialog shown.
     */
    @Test
    public void criticalErrorIsUploadedToTheProviderAtTheNextStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The trace file and the critical error timestamp under LoggerTracker are written before
        // login, as the record of a crash from an earlier run.
        try (FileWriter trace = new FileWriter(app.getFileStreamPath("criticalerrorsas.txt"))) {
            trace.write("java.lang.IllegalStateException: boom\n\tat android.app.Activity.onCreate(Activity.java:1)\n"
                    + "Caused by: java.lang.NullPointerException\n\tat a.B.c(B.java:2)\n\n");
        }
        app.getSharedPreferences("LoggerTracker", 0).edit().putLong("critical error", System.currentTimeMillis()).commit();
        running.host.logInAndRegister("5550001002", "Bob2pass");

        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main screen is pumped for up to 8 seconds until the server store holds an uploaded
        // client log.
        for (long end = System.currentTimeMillis() + 8000;
                running.server.store().clientLogs.isEmpty() && System.currentTimeMillis() < end; ) {
            running.host.nextStarted(main, 200);
        }
        String log = running.server.store().clientLogs.get(0);
        // The log starts with the account number and the version parameter.
        assertTrue(log, log.startsWith("5550001002 version="));
        // Package prefixes are stripped, and the cause follows the head of the trace.
        assertTrue(log, log.contains("details=IllegalStateException: boom\n\tat Activity.onCreate(Activity.java:1)\n"));
        // The trace ends with the cause section and the error=1 parameter, so the cause is kept
        // and placed after the head of the trace.
        assertTrue(log, log.endsWith("\nCaused by: NullPointerException\n\tat a.B.c(B.java:2)&error=1"));
        // A dialog must still be showing after the upload.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * After five uses, each two days apart, a rating notification appears. Not now clears it and
     * resets the use count, and Never stops counting altogether.
     */
    @Test
    public void ratingNotificationAfterFiveDaysOfUseAnswersNotNowAndNeverAgain() throws Exception {
        running.host.logInAndRegister("5550001002", "Bob2pass");
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences ratings = app.getSharedPreferences("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.RatingPrefs", 0);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // No notification 401 may exist before any of the five uses, so it first appears after the
        // fifth.
        for (int day = 0; day < 5; day++) {
            assertNull(Shadows.shadowOf(notifications).getNotification(401));
            useSettingsTwoDaysLater();
        }
        Notification asked = Shadows.shadowOf(notifications).getNotification(401);
        // The notification has three actions, and the ones at index 1 and 2 are tested below.
        assertEquals(3, asked.actions.length);

        // Action 1 clears the notification, marks it as interacted with and resets useCount to 0.
        asked.actions[1].actionIntent.send();
        running.host.settle();
        assertNull(Shadows.shadowOf(notifications).getNotification(401));
        assertTrue(ratings.getBoolean("wasNotificationInteractedWith", false));
        assertEquals(0, ratings.getInt("useCount", -1));

        // Action 2 sets preventRatingNotifications, and a further use leaves useCount at 0, so
        // counting has stopped.
        asked.actions[2].actionIntent.send();
        running.host.settle();
        assertTrue(ratings.getBoolean("preventRatingNotifications", false));
        useSettingsTwoDaysLater();
        assertEquals(0, ratings.getInt("useCount", -1));
    }

    /** Two days pass (Android's clock), then the user opens the settings screen and leaves it. */
    private void useSettingsTwoDaysLater() throws Exception {
        // advanceBy moves Android's clock forward two days without any real waiting.
        ShadowSystemClock.advanceBy(Duration.ofDays(2));
        ActivityController<StandaloneSettingsActivity> settings =
                Robolectric.buildActivity(StandaloneSettingsActivity.class).setup();
        running.host.nextStarted(settings.get(), 300);
        // The controller takes the screen through pause, stop and destroy, so each round is a
        // complete visit.
        settings.pause().stop().destroy();
    }
}
