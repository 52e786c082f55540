/*
 * Raw-deflates written data and passes the compressed bytes to a zip writer. Each write feeds the
 * Deflater and drains output through the buffer until it needs more input. closeEntry finishes the
 * stream, drains the rest, ends the Deflater and closes the writer's entry.
 */
package max;

import java.io.IOException;
import java.util.zip.Deflater;

public class CompressingOutputStream extends FilterOutput {
    public Deflater deflater;
    public byte[] buffer;

    public CompressingOutputStream(ZipWriterBase out, DeflateOptions options, int bufferSize) {
        super(out);
        // Passing true omits the zlib header and checksum, giving raw deflate data.
        deflater = new Deflater(options.level, true);
        buffer = new byte[bufferSize];
    }

    @Override
    public void closeEntry() throws IOException {
        if (!deflater.finished()) {
            deflater.finish();
            while (!deflater.finished()) {
                deflateChunk();
            }
        }
        // After end() the Deflater cannot be reused, so each instance compresses a single entry.
        deflater.end();
        out.closeEntry();
    }

    public final void deflateChunk() throws IOException {
        int count = deflater.deflate(buffer, 0, buffer.length);
        if (count > 0) {
            out.write(buffer, 0, count);
        }
    }

    @Override
    public void write(byte [] b) throws IOException {
        write(b, 0, b.length);
    }

    @Override
    public void write(int b) throws IOException {
        byte[] buf = new byte[1];
        buf[0] = (byte) b;
        write(buf, 0, 1);
    }

    @Override
    public void write(byte [] b, int offset, int length)
            throws IOException {
        deflater.setInput(b, offset, length);
        while (!deflater.needsInput()) {
            deflateChunk();
        }
    }
}
