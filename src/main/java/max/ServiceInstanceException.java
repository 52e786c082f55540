package max;

/**
 * Thrown when a service indication's data does not allow the client to go on.
 */
public class ServiceInstanceException extends Exception {
    public ServiceInstanceException() {
        super();
    }
}
