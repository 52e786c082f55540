/*
 * Exposes one shared static int array holding a single constant.
 */
package max;

public final class AttrIds {
    public static final int[] attrs = new int[]{2130969495};
}
