/*
 * Reads column 0 of each remaining cursor row as a blob and joins them in row order into one byte
 * array; no rows give an empty array.
 */
package max;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public final class BlobConcatenator implements EventStore.Function {
    public static final BlobConcatenator instance = new BlobConcatenator();

    @Override
    public Object apply(Object obj) {
        int index;
        Cursor cursor = (Cursor) obj;
        Encoding encoding = EventStore.DEFAULT_ENCODING;
        List<byte[]> chunks = new ArrayList<>();
        int totalLength = 0;
        while (true) {
            // Zero once the first loop exits, so copying starts at the first chunk.
            index = 0;
            if (!cursor.moveToNext()) {
                break;
            }
            byte[] blob = cursor.getBlob(0);
            chunks.add(blob);
            totalLength += blob.length;
        }
        byte[] result = new byte[totalLength];
        int offset = 0;
        while (index < chunks.size()) {
            byte[] chunk = chunks.get(index);
            // Blobs of 3 and 5 bytes give 8 bytes, with the second copied at offset 3.
            System.arraycopy(chunk, 0, result, offset, chunk.length);
            offset += chunk.length;
            index++;
        }
        return result;
    }
}
