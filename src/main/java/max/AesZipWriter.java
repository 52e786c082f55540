/*
 * Zip writer whose stream encoder, NullEncryptionStream, passes data through unencrypted.
 */
package max;

import java.io.IOException;
import java.io.OutputStream;

public class AesZipWriter extends ZipWriterBase {

    public static class NullEncryptionStream implements ByteReader {
        @Override // max.ByteReader
        public int readBytes(byte[] bArr, int i, int i2) {
            // Reports all i2 requested bytes as handled and leaves the array unchanged.
            return i2;
        }
    }

    public AesZipWriter(ZipEntryParams zipEntryParams, ZipParams zipParams, char[] cArr) throws IOException {
        super(zipEntryParams, zipParams, null);
    }

    @Override // max.ZipWriterBase
    public ByteReader createStreamEncoder(OutputStream outputStream, ZipParams zipParams, char[] cArr) {
        return new NullEncryptionStream();
    }
}
