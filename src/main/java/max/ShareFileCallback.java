/*
 * Download listener that turns a successfully downloaded file into a content URI through
 * FileProvider. It then forwards that URI with the stored title, message, subject and options. A
 * failed download does nothing.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public final class ShareFileCallback implements FileDownloadListener {
    @Override
    public final void onDownloadFinished(boolean success) {
        if (success) {
            androidx.fragment.app.FragmentActivity context = this.activity.context;
            File file = this.file;
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(file, "file");
            // A content URI lets the receiving app read the file through the provider's authority
            // rather than by a file path.
            Uri uri = FileProvider.getUriForFile(context, "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.fp", file);
            Intrinsics.checkNotNullExpressionValue(uri, "FileProvider.getUriForFi\u2026app.fp\",\n            file)");
            // The stored downloader is passed along as the callback for the forward.
            this.activity.forwardMessage(this.callback, uri, this.title, this.message, this.subject, this.options);
        }
    }

    /**
     * Only stores the values used when the download finishes.
     */
    public ShareFileCallback(MessageCursorAdapter messageCursorAdapter, File file, Downloader downloader, String str, String str2, String str3, ParamsMap paramsMap) {
        this.activity = messageCursorAdapter;
        this.file = file;
        this.callback = downloader;
        this.title = str;
        this.message = str2;
        this.subject = str3;
        this.options = paramsMap;
    }
    public final MessageCursorAdapter activity;
    public final File file;
    public final Downloader callback;
    public final String title;
    public final String message;
    public final String subject;
    public final ParamsMap options;
}
