/*
 * A zip entry output stream that encrypts every byte with a standard encrypter before passing it
 * to the target stream. Setting up the encrypter writes its header to the target first, so the
 * header comes before the entry data.
 */
package max;

import java.io.IOException;
import java.io.OutputStream;

public class EncryptedOutputStream extends ZipWriterBase {
    @Override
    public ByteReader initializeEncrypter(OutputStream outputStream, ZipParams zipParameters, char[] charArray) throws IOException {
        // With an extended local header, the key is the low 16 bits of the DOS form of the
        // last-modified time, shifted left by 16. For example, low bits 0x1234 give 0x12340000.
        // Otherwise the key is 0.
        long key = zipParameters.extendedLocalHeader ? (KoinApp.toDosTime(zipParameters.lastModifiedTime) & 0xffffL) << 16 : 0L;
        StandardEncrypter reader = new StandardEncrypter(charArray, key);
        this.targetStream.write(reader.header);
        return reader;
    }

    @Override
    public void write(int value) throws IOException {
        // A single byte goes through the array path, so it is encrypted the same way.
        this.write(new byte[]{((byte) value)});
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        int length = buffer.length;
        // Encryption happens in place, so the caller's buffer holds ciphertext after the call.
        encrypter.encryptData(buffer, 0, length);
        targetStream.write(buffer, 0, length);
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        encrypter.encryptData(buffer, offset, length);
        this.targetStream.write(buffer, offset, length);
    }

    public EncryptedOutputStream(ZipEntryParams zipEntryParams, ZipParams zipParameters, char[] password) throws IOException {
        super(zipEntryParams, zipParameters, password);
    }
}
