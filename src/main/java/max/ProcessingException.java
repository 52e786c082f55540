/*
 * Checked exception with no message, fields or constructors of its own.
 */
package max;

public final class ProcessingException extends Exception {
}
