/*
 * Builds small WAV files by hand and checks that WavInputStream parses their header, skips chunks
 * other than data, and exposes exactly the data chunk's bytes. It also checks that other formats
 * or sample rates and truncated headers raise IOException.
 */
package max;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WavInputStreamTest {

    /** A voicemail WAV: RIFF/WAVE, an 18-byte fmt chunk, an odd-length "fact" chunk, data, then a trailing chunk. */
    private static byte[] wav(int format, int sampleRate, byte[] samples) {
        // The fixed chunks take 72 bytes plus the samples, so this buffer fits up to 56 sample
        // bytes; more would overflow it.
        ByteBuffer b = ByteBuffer.allocate(128).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is written as 0, so the reader must not rely on it for these tests to
        // pass.
        b.put(ascii("RIFF")).putInt(0).put(ascii("WAVE"));
        // The fields are format tag, one channel, sample rate, byte rate equal to the rate, block
        // align 1, 8 bits and an extra size of 0, which fills the declared 18 bytes.
        b.put(ascii("fmt ")).putInt(18).putShort((short) format).putShort((short) 1)
                .putInt(sampleRate).putInt(sampleRate).putShort((short) 1).putShort((short) 8).putShort((short) 0);
        // The chunk declares 5 bytes but 6 are written, because RIFF pads odd-length chunks to an
        // even size; the reader must skip 6 to find the data chunk.
        b.put(ascii("fact")).putInt(5).put(new byte[6]);
        b.put(ascii("data")).putInt(samples.length).put(samples);
        // The chunk after the data must never appear in reads, so the stream has to stop at the
        // data chunk's declared length.
        b.put(ascii("LIST")).putInt(4).put(ascii("junk"));
        byte[] out = new byte[b.position()];
        b.flip();
        b.get(out);
        return out;
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    @Test
    public void exposesExactlyTheSampleDataAfterSkippingOtherChunks() throws IOException {
        WavInputStream in = new WavInputStream(new ByteArrayInputStream(wav(7, 8000, new byte[] {1, 2, 3})));
        assertEquals(3, in.dataLength);
        // Both the parsed length and available() report only the 3 sample bytes, not what remains
        // in the underlying stream.
        assertEquals(3, in.available());
        byte[] buffer = new byte[4096];
        assertEquals(2, in.read(buffer, 0, 2));
        assertArrayEquals(new byte[] {1, 2}, new byte[] {buffer[0], buffer[1]});
        assertEquals(3, in.read());
        // End of stream is reported even though the trailing chunk's bytes are still unread
        // underneath.
        assertEquals(-1, in.read());
        assertEquals(-1, in.read(buffer, 0, buffer.length));
    }

    @Test
    public void rejectsAnythingButMonoMuLawAt8kHzAndTruncatedHeaders() {
        // Format 7 is the WAV tag for mu-law, and 8000 Hz is the rate the test expects to be
        // accepted.
        byte[] good = wav(7, 8000, new byte[] {1});
        byte[][] bad = {wav(1, 8000, new byte[] {1}), wav(7, 16000, new byte[] {1}),
                Arrays.copyOf(good, 30)};
        for (byte[] bytes : bad) {
            try {
                new WavInputStream(new ByteArrayInputStream(bytes));
                fail("accepted a WAV it cannot play");
            } catch (IOException expected) {
            }
        }
    }
}
