/*
 * Holds a count, an int flags value and a millisecond time on top of ConfigHolder2.
 */
package max;

public class Metrics extends ConfigHolder2 {
    public int count;
    public int flags;
    public long timeMillis;
}
