package max;

/**
 * The server no longer holds the object (for example an SI) with the given id.
 */
public class NoSuchObjectException extends VvmException {
    public final String id;

    public NoSuchObjectException(String id) {
        super("No such object: " + id);
        this.id = id;
    }
}
