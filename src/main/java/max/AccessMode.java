/*
 * Two access modes, read-only and mutable, with no fields or behaviour of their own.
 */
package max;

public enum AccessMode {
    READ_ONLY,
    MUTABLE;

    AccessMode() {
    }
}
