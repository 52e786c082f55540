/*
 * Background thread that streams one incoming XMPP file transfer to a local file and then reports
 * the result. After each chunk, the copy loop checks whether FileTransferCache still lists the
 * item as inbound, and cancels the transfer once it does not. A complete file is passed to the IM
 * provider as a file Uri, and an analytics event records its size. In every case the local file is
 * then deleted, the item's transfer status is updated, and the item is removed from the shared
 * inboundItems map under that map's lock.
 */
package max;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;

import org.koin.java.KoinJavaComponent;
import kotlin.jvm.internal.Reflection;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.cysadex.im.IMProvider;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public final class FileReceiveThread extends Thread {

    public final IncomingFileTransfer transfer;

    public final File file;

    public final ContentResolver resolver;

    public final Context context;

    public final long itemId;

    public FileReceiveThread(IncomingFileTransfer transfer, File file,
                             ContentResolver resolver,
                             ValueHolder outFt,
                             String threadName,
                             Context context,
                             long itemId) {
        super(threadName);
        this.transfer = transfer;
        this.file = file;
        this.resolver = resolver;
        this.context = context;
        this.itemId = itemId;
    }

    @Override
    public void run() {
        // failed starts true so that any exception before the completion check leaves the transfer
        // marked as failed.
        boolean failed = true;
        boolean cancelled = false;
        try {
            InputStream is = transfer.recieveFile();
            OutputStream os = null;
            long bytesReceived = 0;

            try {
                os = new BufferedOutputStream(new FileOutputStream(file));
                byte[] buffer = new byte[8096];
                int bytesRead = 0;
                while ((bytesRead = is.read(buffer)) > 0 && !cancelled) {
                    os.write(buffer, 0, bytesRead);
                    bytesReceived += bytesRead;
                    // Cancellation is driven from outside this thread: once the item is removed
                    // from the inbound cache, the loop ends at its next condition check.
                    cancelled = !FileTransferCache.instance.hasInbound(itemId);
                }

                if (cancelled) {
                    transfer.cancel();
                }

                // Check if we got all the data
                if (bytesReceived == transfer.getFileSize()) {
                    failed = false;
                } else {
                    // We didn't get everything, so it was cancelled
                    FileTransferCache.log.info("FT cancelled, only received " +
                            bytesReceived + " of " + transfer.getFileSize() +
                            " for item " + itemId);
                    // A short count is reported as cancelled rather than failed, whether it came
                    // from cancellation or from a stream that ended early. For example, 4000 of
                    // 10000 bytes gives cancelled true and failed false.
                    cancelled = true;
                    failed = false;
                }
            } catch (IOException ex) {
                FileTransferCache.log.warn("Exception when receiving file for item " + itemId +
                        ", " + ex);
            }
            // Reached after the inner try completes or catches an IOException, so both streams are
            // closed before the file is handed on.
            Closer.closeQuietly(os);
            Closer.closeQuietly(is);

            // If we got the whole file, hand it to the IM provider
            if (!failed && !cancelled) {
                Uri uri = Uri.fromFile(file);
                IMProvider.Companion.fillAttachmentFile(context, resolver, uri, itemId);


                ((AnalyticsTracker) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(AnalyticsTracker.class), null, null)).
                        sendEventWithParam("FT receive file",
                                "file size",
                                bytesReceived);
            }
        } catch (XMPPException ex) {
            FileTransferCache.log.errorWithStack("XMPP error in file transfer API", ex);
            failed = true;
        } catch (Throwable err) {
            // Catch everything
            FileTransferCache.log.errorWithStack("Failure in file transfer API", err);
            failed = true;
        }

        // Tidy up the file
        file.delete();

        // Cancelled outranks failed. If an IOException follows a detected cancellation, both flags
        // are true and the status is 3, while the analytics event below is still sent as an error.
        int ftStatus = cancelled ? 3 :
                failed ? 4 : 2;
        // The decache log line is written only for transfers that completed or hit an error, not
        // for cancelled ones.
        if (!cancelled) {
            CommonUtils.appendAndLog(CommonUtils.newStringBuilder("Decache inbound FT item ").
                            append(itemId).
                            append(" because accept "),
                    failed ? "hit an error" : "completed",
                    FileTransferCache.log);
        }
        FileTransferCache.instance.updateTransferStatus(this.context, itemId, ftStatus);

        if (cancelled || failed) {
            ((AnalyticsTracker) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(AnalyticsTracker.class), null, null)).
                    sendEventWithParam(failed ? "FT error" :
                                    "FT cancelled",
                            "direction",
                            "receive");
        }

        // Decache from Map
        HashMap<Long, ?> inbound = FileTransferCache.inboundItems;
        synchronized (inbound) {
            // Removal happens last, after the status update, whatever the outcome.
            inbound.remove(itemId);
        }

    }
}
