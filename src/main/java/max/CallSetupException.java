/*
 * A checked exception that adds nothing to the members it inherits from Exception.
 */
package max;

public class CallSetupException extends Exception {
}
