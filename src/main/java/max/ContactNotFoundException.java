package max;

/**
 * Thrown when a contact looked up by uri, key or id is no longer in the contacts provider.
 * Unchecked: callers throw it from methods that declare nothing and catch it where they show the
 * contact-not-found message.
 */
public class ContactNotFoundException extends RuntimeException {
    public ContactNotFoundException() {
        super();
    }

    public ContactNotFoundException(String message) {
        super(message);
    }
}
