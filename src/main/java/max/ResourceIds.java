/*
 * Two fixed arrays of attribute resource ids: twelve primary and ten secondary.
 */
package max;

// Attribute resource ids
public final class ResourceIds {

    public final static int[] PRIMARY_IDS = new int[]{
            2130968617, 2130968618, 2130968911, 2130968912,
            2130968913, 2130968990, 2130968991,
            2130969108, 2130969256, 2130969424, 2130969425,
            2130969426
    };

    /**
     * No id appears in both this array and PRIMARY_IDS.
     */
    public final static int[] SECONDARY_IDS = new int[]{
            2130969124, 2130969175, 2130969176,
            2130969177, 2130969186, 2130969187,
            2130969188, 2130969189, 2130969191,
            2130969194
    };
}
