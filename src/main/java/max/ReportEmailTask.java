/*
 * Prepares the state bundle for an emailed problem report off the main thread, then builds a send
 * chooser on the main thread. In text mode the body is just the report tag. Otherwise a crash
 * report is built, its body is stored, and its first attachment is re-exposed as a FileProvider
 * content URI under "uris". onPostExecute records an analytics event and then builds the chooser
 * from the same bundle.
 */
package max;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import com.cysadex.global.App;
import com.cysadex.settings.frontend.ReportAProblemActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The task keeps a strong reference to the activity for its whole run.
 */
@SuppressLint("StaticFieldLeak")
public final class ReportEmailTask extends AsyncTask {
    public final ReportAProblemActivity activity;

    public ReportEmailTask(ReportAProblemActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object doInBackground(Object[] strings) {
        // The params are not used beyond this check, and the cast throws ClassCastException if
        // execute was not given a String array.
        Intrinsics.checkParameterIsNotNull((String[]) strings, "params");
        ReportAProblemActivity reportAProblemActivity = this.activity;
        boolean useText = reportAProblemActivity.useTextAsSubject;
        Bundle bundle = reportAProblemActivity.stateBundle;
        Intrinsics.checkParameterIsNotNull(bundle, "args");
        ReportAProblemActivity.log.info("Preparing report for email");
        if (useText) {
            bundle.putString("body", reportAProblemActivity.reportTag);
        } else {
            CrashReportBundle buildErrorReport = reportAProblemActivity.buildErrorReport("<REPORT_PASSWORD>");
            bundle.putString("body", buildErrorReport.getBody());
            List<Uri> arrayList = CollectionsKt.toMutableList(buildErrorReport.getAttachments());
            // Requires at least one attachment; an empty list makes get(0) throw.
            Uri uri = (Uri) buildErrorReport.getAttachments().get(0);
            String fileName = reportAProblemActivity.fileNameFromUri(uri);
            App.Companion companion = App.Companion;
            CrashReportBundle.Builder bundleBuilder = CrashReportBundle.Builder;
            File externalDir = bundleBuilder.getLogDirectory(companion.getContext());

            // Rebuilds the path from the log directory and the attachment's file name. For
            // example, directory logs and name report.zip give logs/report.zip.
            File file = new File(externalDir.getAbsolutePath() + '/' + fileName);

            ((ArrayList) arrayList).clear();
            Context context = companion.getContext();
            String fp = "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.fp";
            // The list was just cleared, so this single URI is the only one sent. getUriForFile
            // throws IllegalArgumentException if the file lies outside the paths configured for
            // that authority.
            Uri uriForFile = FileProvider.getUriForFile(context, fp, file);
            Intrinsics.checkExpressionValueIsNotNull(uriForFile, "FileProvider.getUriForFi\u202641.fp\",\n            file)");
            ((ArrayList) arrayList).add(uriForFile);
            // Copied into a fresh ArrayList because putParcelableArrayList takes that type.
            bundle.putParcelableArrayList("uris", new ArrayList<>(arrayList));
        }
        // The result is always TRUE.
        return Boolean.TRUE;
    }

    @Override
    public void onPostExecute(Object result) {
        ((Boolean) result).booleanValue();
        // The analytics event is recorded before the chooser is built.
        ReportAProblemActivity.getAnalytics(this.activity).sendEventWithParam("Feedback", "Result", "Sent via email");
        EmailIntentHelper emailIntentHelper = EmailIntentHelper.INSTANCE;
        App.Companion companion = App.Companion;
        PackageManager packageManager = companion.getContext().getPackageManager();
        Intrinsics.checkExpressionValueIsNotNull(packageManager, "App.context.packageManager");
        // The branch depends on whether exactly one email client is found. Both branches build the
        // chooser from the bundle filled in doInBackground, and only the else branch calls show.
        if (((ArrayList) EmailIntentHelper.queryEmailClients(packageManager)).size() == 1) {
            ReportAProblemActivity reportAProblemActivity = this.activity;
            ReportAProblemActivity.createSendChooser(reportAProblemActivity, reportAProblemActivity.stateBundle);
        } else {
            ReportAProblemActivity reportAProblemActivity = this.activity;
            Dialog dialog = ReportAProblemActivity.createSendChooser(reportAProblemActivity, reportAProblemActivity.stateBundle);
            dialog.show();
        }
    }
}
