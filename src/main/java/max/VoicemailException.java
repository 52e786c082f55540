/*
 * Checked exception with no members, meaningful only by its type.
 */
package max;

public final class VoicemailException extends Exception {
}
