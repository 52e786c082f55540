/*
 * Downloads a URL to a local file on a background thread and reports the boolean outcome to the
 * listener once the task finishes. doInBackground first opens a connection only to learn the
 * content length. It then streams the URL again into the file in 1 KB chunks, tracking percent
 * progress as it goes.
 */
package max;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * AsyncTask that downloads the file at the first URI to the path of the second URI.
 * The listener passed in the constructor is told whether the download succeeded.
 */
public class FileDownloadTask extends AsyncTask<Uri, Void, Boolean> {
    public static final TaggedLogger LOG = new TaggedLogger(FileDownloadTask.class);
    public final FileDownloadListener listener;
    public int progress;

    public FileDownloadTask(FileDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public Boolean doInBackground(Uri... uris) {
        // Expects at least two URIs: index 0 is the source URL, and the path of index 1 is the
        // destination file.
        Uri sendFileUri = uris[0];
        Uri saveFileLocation = uris[1];
        URL url;
        try {
            url = new URL(sendFileUri.toString());
        } catch (MalformedURLException e) {
            LOG.errorWithStack("Exception getting URL", e);
            return false;
        }
        int contentLength;
        try {
            URLConnection connection = url.openConnection();
            connection.connect();
            // getContentLength returns -1 when the server gives no length.
            contentLength = connection.getContentLength();
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        } catch (IOException e) {
            LOG.errorWithStack("Exception connecting", e);
            return false;
        }

        File file = new File(saveFileLocation.getPath());
        // Make sure the path directory exists.
        File directory = file.getParentFile();
        // Missing parent directories are created before the output stream opens the file.
        if (!directory.exists()) {
            directory.toString();
            directory.mkdirs();
        }

        boolean success = false;
        try (InputStream input = url.openStream();
             OutputStream output = new FileOutputStream(file)) {
            byte data[] = new byte[1024];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                total += count;
                output.write(data, 0, count);
                // Example: 512 of 2048 bytes gives 25. An unknown length of -1 gives a negative
                // value that is clamped to 0, so progress stays within 0 to 100.
                Long currentProgress = total * 100 / contentLength;
                currentProgress = Math.max(currentProgress, 0);
                currentProgress = Math.min(currentProgress, 100);
                int prog = currentProgress.intValue();
                if (prog != progress) {
                    progress = prog;
                }
            }
            // An IOException while reading or writing leaves success false; try-with-resources
            // closes both streams either way.
            success = true;
        } catch (IOException e) {
            LOG.errorWithStack("exception in downloadData", e);
        }
        return success;
    }

    @Override
    public void onPostExecute(Boolean result) {
        listener.onDownloadFinished(result);
    }
}
