package max;

/**
 * The server needs a newer version of the application.
 */
public class UpgradeRequiredException extends VvmException {
    public UpgradeRequiredException() {
        super();
    }
}
