package max;

/**
 * The subscriber is not allowed the requested service.
 */
public class NotAllowedException extends VvmException {
    public NotAllowedException() {
        super();
    }
}
