package max;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;

public class EncryptingOutputStream extends ZipWriterBase {

    /**
     * Holds at most 15 pending bytes between calls; a full block is written at once.
     */
    public byte[] buffer = new byte[16];
    public int bufferLength = 0;

    public EncryptingOutputStream(ZipEntryParams ze, ZipParams parameters, char[] pw)throws IOException{
        super(ze,parameters,pw);
    }

    @Override
    public ByteReader initEncrypter(OutputStream outputStream, ZipParams parameters,char[] password) throws IOException {

        Objects.requireNonNull(parameters);
        // Always AES-256, whatever the parameters hold.
        AesKeyStrength keyStrength = AesKeyStrength.KEY_STRENGTH_256;
        AesEncrypter tmp = new AesEncrypter(password,keyStrength);

        // Salt and password verifier come before any encrypted data, so a reader can derive the
        // key and check the password.
        output.write(tmp.salt);
        output.write(tmp.passwordVerifier);

        return tmp;

    }

    // data is encrypted in 16-byte blocks; bytes that do not fill a whole
    // block are kept in the buffer until more data arrives
    @Override
    public void write(int bt) throws IOException {
        this.write(new byte[]{(byte) bt});
    }

    @Override
    public void write(byte[] b) throws IOException {
        this.write(b,0,b.length);
    }

    @Override
    public void write(byte[] b,int offs,int len) throws IOException {

        // fill up the buffer to a whole block and write it out
        if (len>=16-bufferLength){
            System.arraycopy(b,offs,buffer,bufferLength,16-bufferLength);
            super.write(buffer,0,buffer.length);

            int processedBytes = 16-bufferLength;
            int bytesRemaining = len - processedBytes;
            bufferLength = 0;
            // When the remainder is a multiple of 16, everything is processed directly and the
            // buffer stays empty.
            if (bytesRemaining != 0) {
                // bytes after the last whole block go into the buffer
                int bytesInRange = bytesRemaining%16;
                if (bytesInRange!=0) {
                    System.arraycopy(b, offs + bytesRemaining + processedBytes - bytesInRange, buffer, 0, bytesInRange);
                    bufferLength = bytesInRange;
                    bytesRemaining-=bytesInRange;
                }
            }
            encrypter.process(b, offs + processedBytes, bytesRemaining);
            output.write(b, offs + processedBytes, bytesRemaining);
            return;
        }

        // else add the data to the buffer
        System.arraycopy(b,offs,buffer,bufferLength,len);
        this.bufferLength+=len;
    }

    @Override
    public void finish() throws IOException {
        // The final partial block is written only here, so finish must follow the last write.
        if (bufferLength != 0){
            super.write(buffer, 0, bufferLength);
            bufferLength = 0;
        }

        AesEncrypter ae = (AesEncrypter) encrypter;
        byte[] mac = ae.cipher.engine.doFinal();

        byte[] temp = new byte[10]; //  only use first 10 bytes
        System.arraycopy(mac,0,temp,0,10);

        output.write(temp);

        // Marks the output finished after the 10-byte MAC, so nothing should be written after
        // this.
        this.output.finished = true;
    }
}
