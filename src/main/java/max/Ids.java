/*
 * Holds two shared static int arrays filled once in the static block. Because the arrays are
 * public, any write to them is seen by every user.
 */
package max;

public final class Ids
{
    public static final int[] ATTRS_TINT;
    public static final int[] ATTRS_STYLE;
    static {
        ATTRS_TINT = new int[] { 2130969112, 2130969477 };
        ATTRS_STYLE = new int[] { 16842931, 2130969125, 2130969126, 2130969127, 2130969172, 2130969184, 2130969185 };
    }
}
