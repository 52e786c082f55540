/*
 * Empty final class that declares no fields, methods or constructors.
 */
package max;

public final class MiscHolder {
}
