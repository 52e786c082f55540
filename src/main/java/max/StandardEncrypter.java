/*
 * Encrypts bytes in place with the traditional ZIP stream cipher and builds the 12-byte encryption
 * header in the constructor. The keys are seeded from the password and random bytes fill the
 * header. The keys are then reseeded, the top two CRC bytes go into the last header slots, and the
 * whole header is encrypted. After that, readBytes encrypts caller data, carrying on from the same
 * key state.
 */
package max;

import java.security.SecureRandom;

public class StandardEncrypter implements ByteReader {

  public byte[] header;
  public final KeyEngine keys = new KeyEngine();

  public StandardEncrypter(char[] input, long crc) throws IoFailureException {
    if (!(input == null || input.length <= 0)) {
      keys.initKeys(input);
      byte[] header = new byte[12];
      SecureRandom rand = new SecureRandom();
      for (int i = 0; i < header.length; i++) {
        header[i] = encryptByte((byte) rand.nextInt(256));
      }
      this.header = header;
    } else {
      throw new IoFailureException(
          "input password is null or empty, cannot initialize standard encrypter");
    }

    // Reset the keys before the header is encrypted
    keys.initKeys(input);

    // Slots 11 and 10 take the two high CRC bytes; for example, crc 0x12345678 gives 0x12 and
    // 0x34.
    this.header[11] = (byte) (crc >>> 24);
    this.header[10] = (byte) (crc >>> 16);
    readBytes(this.header, 0, this.header.length);
  }

  @Override
  public int readBytes(byte[] b, int start, int length) throws IoFailureException {
    if (length < 0) {
      throw new IoFailureException("invalid length specified to decrpyt data");
    }
    for (int i = start; i < start + length; i++) {
      b[i] = encryptByte(b[i]);
    }
    return length;
  }

  public byte encryptByte(byte inputByte) {
    // The key-stream byte comes from the third key: OR with 2, multiply by itself XOR 1, keep bits
    // 8 to 15. The keys then advance using the plaintext byte.
    int temp = keys.keys[2] | 2;
    keys.updateKeys(inputByte);
    return (byte) (inputByte ^ ((byte) ((temp * (temp ^ 1)) >>> 8)) & 0xff);
  }

}
