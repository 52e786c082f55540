package max;

public interface ByteReader {
   /**
    * Reads into buffer from offset, bounded by length; may throw q14.
    */
   int readBytes(byte[] buffer, int offset, int length) throws q14;
}
