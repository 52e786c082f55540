package max;

/**
 * The CommPortal session with the given id is gone. newFlags, when non-zero, are the work flags
 * to run again after a new login.
 */
public class SessionExpiredException extends VvmException {
    public final String id;
    public long newFlags;

    public SessionExpiredException(String id) {
        super("Session expired: " + id);
        this.id = id;
    }
}
