package max;

/**
 * Resolves a phone number.
 */
public interface NameResolver {

    /**
     * Returns the result for the given number.
     */
    CallStateFactory resolve(String number);

}
