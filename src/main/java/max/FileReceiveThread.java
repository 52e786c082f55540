package max;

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

/**
 * Streams an inbound transfer into file and hands a complete file to IMProvider. It then reports
 * the status, deletes the file and drops the item from inboundTransfers.
 */
public final class FileReceiveThread extends Thread {

    public final TransferInfo transfer;

    public final File file;

    public final ContentResolver resolver;

    public final Context context;

    public final long itemId;

    public FileReceiveThread(TransferInfo transfer, File file,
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
        // Starts true, so an exception before the size check counts as a failure.
        boolean failed = true;
        boolean cancelled = false;
        try {
            InputStream is = transfer.receiveFile();
            OutputStream os = null;
            long bytesReceived = 0;

            try {
                os = new BufferedOutputStream(new FileOutputStream(file));
                byte[] buffer = new byte[8096];
                int bytesRead = 0;
                // After each chunk, the transfer counts as cancelled once the item is no longer
                // inbound. A read of 0 or -1 ends the loop.
                while ((bytesRead = is.read(buffer)) > 0 && !cancelled) {
                    os.write(buffer, 0, bytesRead);
                    bytesReceived += bytesRead;
                    cancelled = !FileTransferManager.instance.hasInbound(itemId);
                }

                if (cancelled) {
                    transfer.setStatus(FileTransfer.Status.cancelled);
                }

                // Check if we got all the data
                if (bytesReceived == transfer.fileSize) {
                    failed = false;
                } else {
                    // We didn't get everything, so it was cancelled
                    FileTransferManager.log.info("FT cancelled, only received " +
                            bytesReceived + " of " + transfer.fileSize +
                            " for item " + itemId);
                    // A short count is reported as cancelled (status 3), not as an error.
                    cancelled = true;
                    failed = false;
                }
            } catch (IOException ex) {
                FileTransferManager.log.warn("Exception when receiving file for item " + itemId +
                        ", " + ex);
            }
            IoUtils.closeQuietly(os);
            IoUtils.closeQuietly(is);

            // If we got the whole file, hand it to the IM provider
            if (!failed && !cancelled) {
                Uri uri = Uri.fromFile(file);
                // file is deleted once this returns, so the provider has to take what it needs
                // during this call.
                IMProvider.Companion.fillAttachmentFile(context, resolver, uri, itemId);


                ((AnalyticsTracker) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(AnalyticsTracker.class), null, null)).
                        sendEventWithParam("FT receive file",
                                "file size",
                                bytesReceived);
            }
        } catch (XmppException ex) {
            FileTransferManager.log.errorWithStack("XMPP error in file transfer API", ex);
            failed = true;
        } catch (Throwable err) {
            // Catch everything
            FileTransferManager.log.errorWithStack("Failure in file transfer API", err);
            failed = true;
        }

        // Tidy up the file
        file.delete();

        // Status 3 is cancelled, 4 is failed and 2 is completed. Cancelled wins when both flags
        // are set.
        int ftStatus = cancelled ? 3 :
                failed ? 4 : 2;
        if (!cancelled) {
            CommonUtils.appendAndLog(CommonUtils.newStringBuilder("Decache inbound FT item ").
                            append(itemId).
                            append(" because accept "),
                    failed ? "hit an error" : "completed",
                    FileTransferManager.log);
        }
        FileTransferManager.instance.updateTransferStatus(this.context, itemId, ftStatus);

        if (cancelled || failed) {
            ((AnalyticsTracker) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(AnalyticsTracker.class), null, null)).
                    sendEventWithParam(failed ? "FT error" :
                                    "FT cancelled",
                            "direction",
                            "send");
        }

        // Decache from Map
        HashMap<Long, ?> inbound = FileTransferManager.inboundTransfers;
        // Reached after success, cancel and failure alike, under the shared map's lock.
        synchronized (inbound) {
            inbound.remove(itemId);
        }

    }
}
