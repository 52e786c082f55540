package max;

public interface ByteReader {
   /**
    * Reads into buffer from offset, bounded by length; may throw IoFailureException.
    */
   int readBytes(byte[] buffer, int offset, int length) throws IoFailureException;
}
