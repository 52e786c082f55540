package max;

/**
 * The local copy is out of step with the server; the inbox is fetched again.
 */
public class ResyncException extends VvmException {
    public ResyncException() {
        super();
    }
}
