/*
 * Unchecked IllegalArgumentException subtype with only the default constructor and no message.
 */
package max;

public final class InvalidArgumentException extends IllegalArgumentException {
}
