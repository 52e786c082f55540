package com.cysadex.settings.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;
import com.cysadex.rating.frontend.RatingActivity;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import max.CrashReportBundle;
import net.lingala.zip4j.io.inputstream.ZipInputStream;
import net.lingala.zip4j.model.LocalFileHeader;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import start.AppHost;
import stubs.provider.ProviderServer;

/** About, report a problem and rating, as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class HelpAndFeedbackTest {
    private ProviderServer server;
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        server = ProviderServer.start(8480, Paths.get("../stubs/provider/data"));
        Application app = RuntimeEnvironment.getApplication();
        host = AppHost.running(app);
    }

    @After
    public void tearDown() {
        host.stop();
        server.stop();
    }

    @Test
    public void aboutShowsVersionAndReportsProblemByEmailWithZippedLogs() throws Exception {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertTrue(((TextView) about.findViewById(R.id.aboutVersion)).getText().toString().contains("18718"));
        about.findViewById(R.id.aboutSendFeedback).performClick();
        Intent next = host.nextStarted(about, 1000);
        assertEquals(ReportAProblemActivity.class.getName(), next.getComponent().getClassName());

        Activity report = Robolectric.buildActivity(ReportAProblemActivity.class, next).setup().get();
        ((EditText) report.findViewById(R.id.reportDescription)).setText("Calls drop after a minute");
        report.findViewById(R.id.reportSend).performClick();
        for (long end = System.currentTimeMillis() + 10000;
                !(ShadowDialog.getLatestDialog() instanceof AlertDialog) && System.currentTimeMillis() < end; ) {
            host.settle();
            Thread.sleep(100);
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = Shadows.shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> attached = email.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertTrue(attached.get(0).toString(), attached.get(0).getPath().endsWith(".zip"));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).startsWith("Calls drop after a minute"));
        // The archive is encrypted with the report password the task passes.
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(
                CrashReportBundle.Builder.getLogDirectory(report), attached.get(0).getLastPathSegment())),
                "<REPORT_PASSWORD>".toCharArray())) {
            StringBuilder names = new StringBuilder();
            for (LocalFileHeader entry; (entry = zip.getNextEntry()) != null; ) {
                int size = 0;
                for (int n; (n = zip.read(new byte[4096])) > 0; ) size += n;
                names.append(entry.getFileName()).append('=').append(size).append(' ');
            }
            assertTrue(names.toString(), names.toString().matches(".*info\\.txt=[1-9].*"));
        }
    }

    @Test
    public void highRatingIsRecordedAndOffersTheStore() throws Exception {
        host.logInAndRegister("5550001002", "Bob2pass");

        Activity rating = Robolectric.buildActivity(RatingActivity.class).setup().get();
        host.nextStarted(rating, 500);
        ((RatingBar) rating.findViewById(R.id.ratingStarsBar)).setRating(5f);
        ((EditText) rating.findViewById(R.id.ratingCommentTextBox)).setText("Clear calls");
        rating.findViewById(R.id.rating_submit_button).performClick();
        host.nextStarted(rating, 500);
        AlertDialog store = (AlertDialog) ShadowDialog.getLatestDialog();
        store.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent market = Shadows.shadowOf(rating).getNextStartedActivity();
        assertEquals("market://details?id=" + rating.getPackageName(), market.getDataString());
    }
}
