/*
 * Adds no members to ContactsSyncParent; it only gives that class this name.
 */
package max;

public class ContactsSyncBase extends ContactsSyncParent {
}
