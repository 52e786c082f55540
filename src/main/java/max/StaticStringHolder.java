/*
 * A single mutable static string, unsynchronized, readable and settable from anywhere.
 */
package max;

public final class StaticStringHolder {
    public static String sharedValue;
}
