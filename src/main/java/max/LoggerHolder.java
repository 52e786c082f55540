/*
 * Holds one shared tagged logger created for this class.
 */
package max;

public final class LoggerHolder {
    public static final TaggedLogger log = new TaggedLogger(LoggerHolder.class);
}
