/*
 * Static helper with a three-slot boolean array and a mask test; for example, 0b1011 tested
 * against flags 0b0011 gives true.
 */
package max;

public class BitFlags {
    public static boolean[] flagCache;

    static {
        BitFlags.flagCache = new boolean[3];
    }

    public static final boolean hasFlags(final int value, final int flags) {
        return (value & flags) == flags;
    }
}
