package max;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * An open file being written, made by open and closed by close.
 */
public final class OutputHandle {
    public final FileOutputStream stream;

    private OutputHandle(FileOutputStream stream) {
        this.stream = stream;
    }

    /** Opens the file for writing from the start, making its folder if needed. */
    public static OutputHandle open(File file) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        return new OutputHandle(new FileOutputStream(file));
    }

    public void write(byte[] buffer, int offset, int length) throws IOException {
        stream.write(buffer, offset, length);
    }

    public void close() throws IOException {
        stream.close();
    }
}
