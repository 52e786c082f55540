package max;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that wraps binary data of a wav file and exposes just the
 * encoded sample data.
 */
public class WavInputStream extends FilterInputStream {
    public static final TaggedLogger LOG = new TaggedLogger(WavInputStream.class);

    /** Chunk IDs, 4 ASCII characters each. */
    private static final String CHUNK_RIFF = "RIFF";
    private static final String CHUNK_WAVE = "WAVE";
    private static final String CHUNK_FMT = "fmt ";

    /** The number of bytes expected in the format chunk. */
    private static final int FORMAT_CHUNK_SIZE = 16;

    /** Chunk ID for data ("data" read as a little-endian 32-bit integer) */
    private static final int DATA_CHUNK_ID = 1635017060;

    /** Wave format: mu-law */
    private static final int WAVE_FORMAT_ULAW = 7;

    /** The number of bits per sample expected in the format chunk */
    private static final int EXPECTED_BITS_PER_SAMPLE = 8;

    /** The number of channels expected in the format chunk */
    private static final int EXPECTED_NUM_CHANNELS = 1;

    /** The sample rate expected in the format chunk for a channel */
    private static final int EXPECTED_SAMPLE_RATE = 8000;

    /** The number of bits per second expected in the format chunk  */
    private static final int EXPECTED_BPS = EXPECTED_SAMPLE_RATE * EXPECTED_NUM_CHANNELS;

    /** The indicator that we reached the end of the sample data */
    public boolean reachedEnd = false;

    /** The length of the sample data */
    public final long dataLength;

    /** How many bytes of sample data we have indicated back to the client */
    public long bytesRead = 0;

    /**
     * The header is parsed eagerly. Only mono 8-bit mu-law at 8000 Hz is accepted, and any
     * mismatch or early EOF throws IOException. Afterwards the wrapped stream sits on the first
     * sample byte.
     */
    public WavInputStream(InputStream in) throws IOException {
        super(in);

        expectString(in, CHUNK_RIFF);
        // Overall chunk size, not used.
        readLittleEndian(in, 4);
        expectString(in, CHUNK_WAVE);

        expectString(in, CHUNK_FMT);
        int formatChunkSize = readIntOrThrow(in, 4, "read format length");

        expectValue(in, 2, WAVE_FORMAT_ULAW, "read wav encoding type");

        expectValue(in, 2, EXPECTED_NUM_CHANNELS, "read number of channels");

        expectValue(in, 4, EXPECTED_SAMPLE_RATE, "read sampling rate");

        // Byte-rate field: 8000 samples/s × 1 channel × 1 byte per sample = 8000.
        expectValue(in, 4, EXPECTED_BPS, "read bps");

        // 1 channel × (8 bits / 8) = 1 byte per sample frame.
        int blockAlign = EXPECTED_NUM_CHANNELS * (EXPECTED_BITS_PER_SAMPLE / 8);
        expectValue(in, 2, blockAlign, "read block align");

        expectValue(in, 2, EXPECTED_BITS_PER_SAMPLE, "read sampling rate");

        // This skips any format bytes beyond the 16 already read. For example, a chunk size of 18
        // skips 2 bytes. Sizes of 16 or less skip nothing.
        for (int i = FORMAT_CHUNK_SIZE; i < formatChunkSize; i++) {
            int read = in.read();
            if (read == -1) {
                LOG.error("Encountered EOF while processing WAV headers.");
                throw new EOFException("Encountered EOF while processing WAV headers.");
            }
        }

        boolean foundData = false;
        // Chunks are skipped until "data" is found. Reaching EOF first throws from
        // readLittleEndian.
        while (!foundData) {
            long chunkId = readLittleEndian(in, 4);
            if (chunkId == DATA_CHUNK_ID) {
                foundData = true;
            } else {
                int blockLength = readIntOrThrow(in, 4, "read unexpected block's length");
                // RIFF chunks are padded to an even length, so a declared length of 5 skips 6
                // bytes.
                blockLength += (blockLength % 2);
                for (int i = 0; i < blockLength; i++) {
                    int read = in.read();
                    if (read == -1) {
                        throw new EOFException(
                          "EOF while skipping an unneeded block. Bug or corrupt WAV.");
                    }
                }
            }
        }
        dataLength = readIntOrThrow(in, 4, "read length of data");
    }

    /**
     * The original exception type is not kept. EOFException is rethrown as a plain IOException
     * carrying only the message.
     */
    public final int readIntOrThrow(InputStream in, int numberOfBytes, String action) throws IOException {
        try {
            return readLittleEndian(in, numberOfBytes);
        } catch (IOException e) {
            LOG.error("Exception while attempting to " + action + ". " + e.toString());
            throw new IOException(
              "Exception while attempting to " + action + ". " + e.getMessage());
        }
    }

    /**
     * Both a value mismatch and a read failure surface as an IOException prefixed with the
     * description.
     */
    public final int expectValue(InputStream in, int numberOfBytes, int target,
                            String description) throws IOException {
        try {
            int value = readLittleEndian(in, numberOfBytes);
            if (value != target) {
                throw new IOException(
                  "Unexpected value read from stream: expected " + target + " got " + value);
            }
            return value;
        } catch (IOException e) {
            LOG.error(description + " IOException while reading from stream. " + e);
            throw new IOException(description + "\n" + e.getMessage());
        }
    }

    public final void expectString(InputStream in, String expected) throws IOException {
        for (int i = 0; i < expected.length(); i++) {
            char c = expected.charAt(i);
            // Each character is compared as its low byte, which suits the ASCII chunk IDs.
            expectValue(
              in, 1, c & 0xff,
              "Expected to read string '" + expected + "', read " + c + " at position " + i);
        }
    }

    /** Read the next number of a given number of bytes in little endian format */
    public final int readLittleEndian(InputStream in, int numberOfBytes) throws IOException {
        // The limit is 4 because the result is an int. With 4 bytes, a top byte of 0x80 or above
        // gives a negative value.
        if (numberOfBytes < 1 || numberOfBytes > 4) {
            throw new IllegalArgumentException("numBytes must be in the range [1,4]");
        }
        int buf = 0;
        for (int i = 0; i < numberOfBytes; i++) {
            int next = in.read();
            if (next == -1) {
                LOG.error("Unexpected EOF while reading from stream.");
                throw new EOFException();
            }
            // Byte i lands at bits 8*i. For example, bytes 0x40 0x1F give 0x1F40 = 8000.
            buf |= (next & 0xff) << (i * 8);
        }
        return buf;
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public int available() throws IOException {
        // This caps the count at the remaining sample bytes so callers never see trailing chunks.
        int underlyingBytesAvailable = super.available();
        if (underlyingBytesAvailable > dataLength - bytesRead) {
            return (int)(dataLength - bytesRead);
        }
        return underlyingBytesAvailable;
    }

    @Override
    public synchronized void mark(int readlimit) {
        // Marking is not yet supported.
        LOG.error("mark not yet supported.");
        throw new UnsupportedOperationException();
    }

    @Override
    public int read() throws IOException {
        // The byte is counted before it is read. Once bytesRead reaches dataLength, every later
        // call returns -1 without touching the wrapped stream.
        if (bytesRead++ >= dataLength) {
            reachedEnd = true;
        }
        return reachedEnd ? -1 : super.read();
    }

    @Override
    public synchronized void reset() {
        // Resetting is not yet supported.
        LOG.error("mark/reset not yet supported.");
        throw new UnsupportedOperationException();
    }

    @Override
    public long skip(long byteCount) throws IOException {
        long bytesSkipped = 0;
        // Skipping goes byte by byte through read() so bytesRead and the end limit stay
        // consistent. Fewer bytes than requested are skipped at the end of the data.
        for (long i = 0; i < byteCount; i++) {
            if (read() == -1) {
                break;
            } else {
                bytesSkipped++;
            }
        }
        return bytesSkipped;
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        // Restrict the amount of data we offer the caller such that they get
        // as much data as we have, but cannot read beyond the length of the
        // sample data in the wav.
        int remainingDataLength = (int)(dataLength - bytesRead);
        // Also covers a negative remainder, which arises after single-byte read() calls past the
        // end.
        if (remainingDataLength <= 0) {
            reachedEnd = true;
        }
        if (reachedEnd) {
            return -1;
        }
        // Clamps the request, so a 4096-byte read with 100 bytes left asks for only 100.
        byteCount = (byteCount >  remainingDataLength) ? remainingDataLength : byteCount;

        int read = super.read(buffer, byteOffset, byteCount);

        // If we unexpectedly reached EOF, we can't recover. We will throw an exception.
        if (read == -1) {
            reachedEnd = true;
            // EOF before dataLength bytes means a truncated file, and this cannot be recovered.
            throw new EOFException("Unexpected EOF reading " + byteCount + "@" + bytesRead);
        }

        bytesRead += read;
        return read;
    }
}
