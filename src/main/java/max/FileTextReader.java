/*
 * Reads a whole file into a String by memory-mapping it read-only and decoding the bytes with the
 * platform default charset.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import kotlin.io.CloseableKt;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

public final class FileTextReader {
    public final String readFileText(File file) throws IOException {
        Intrinsics.checkNotNullParameter(file, "file");
        FileChannel channel = null;
        try {
            FileInputStream stream = new FileInputStream(file);
            Throwable failure = null;
            try {
                channel = stream.getChannel();
                // Maps from offset 0 for the channel's full size; an empty file maps zero bytes
                // and decodes to an empty string.
                MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0L, channel.size());
                String text = Charset.defaultCharset().decode(buffer).toString();
                return text;
            } catch (Throwable e) {
                failure = e;
                throw e;
            } finally {
                // closeFinally closes the stream and adds any close failure as suppressed to a
                // failure already thrown; the channel is then closed quietly in the outer finally.
                CloseableKt.closeFinally(stream, failure);
            }
        } finally {
            Closer.closeQuietly(channel);
        }
    }
}
