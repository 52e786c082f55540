package max;

import java.io.IOException;
import java.io.InputStream;

/**
 * Copies a stream into an output handle, reporting progress to the listener. The listener is told
 * the copy is complete when the stream ends after exactly length bytes (or at its end when the
 * length is unknown, -1).
 */
public final class StreamCopier {
    public final InputStream input;
    public final OutputHandle output;
    public final long length;
    public Downloader listener;

    public StreamCopier(InputStream input, OutputHandle output, long length) {
        this.input = input;
        this.output = output;
        this.length = length;
    }

    public void copy() throws IOException {
        byte[] buffer = new byte[8192];
        long copied = 0;
        int read;
        while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
            copied += read;
            if (listener != null) {
                listener.onProgress(copied);
            }
        }
        if (length >= 0 && copied != length) {
            throw new IOException("Stream ended after " + copied + " of " + length + " bytes");
        }
        if (listener != null) {
            listener.onComplete();
        }
    }
}
