/*
 * Holds five constant int arrays of resource ids, with two to twelve entries each. FIRST_ATTRS and
 * FIFTH_ATTRS share their first id, and each array's order is fixed.
 */
package max;

public final class ResourceAttrs
{
    public static final int[] FIRST_ATTRS = { 16843173, 16843551, 2130968623 };
    public static final int[] SECOND_ATTRS = { 2130969015, 2130969016, 2130969017, 2130969018, 2130969019, 2130969020, 2130969021 };
    public static final int[] THIRD_ATTRS = { 16844082, 16844083, 16844095, 16844143, 16844144, 2130969013, 2130969022, 2130969023,
            2130969024, 2130969625 };
    public static final int[] FOURTH_ATTRS = { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275,
            16844048, 16844049, 16844050, 16844051 };
    public static final int[] FIFTH_ATTRS = { 16843173, 16844052 };
}
