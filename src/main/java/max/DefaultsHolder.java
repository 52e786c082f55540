/*
 * Exposes defaultValue as zero, set in a static initializer.
 */
package max;

public final class DefaultsHolder extends SessionFlags {
    public static final int defaultValue;

    static {
        defaultValue = 0;
    }
}
