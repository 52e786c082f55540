package max;

/**
 * The server's data for the session with the given id could not be read.
 */
public class CorruptDataException extends VvmException {
    public final String id;

    public CorruptDataException(String id, String message) {
        super(message);
        this.id = id;
    }
}
