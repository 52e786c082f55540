/*
 * Network policies, each written with an integer code and -1 for UNRECOGNIZED. Codes map back to
 * constants only through byCode.
 */
package max;

import android.util.SparseArray;

public enum NetworkPolicy {
    DEFAULT(0),
    UNMETERED_ONLY(1),
    UNMETERED_OR_DAILY(2),
    FAST_IF_RADIO_AWAKE(3),
    NEVER(4),
    UNRECOGNIZED(-1);

    public static final SparseArray<NetworkPolicy> byCode = new SparseArray<>();

    static {
        byCode.put(0, DEFAULT);
        byCode.put(1, UNMETERED_ONLY);
        byCode.put(2, UNMETERED_OR_DAILY);
        byCode.put(3, FAST_IF_RADIO_AWAKE);
        byCode.put(4, NEVER);
        byCode.put(-1, UNRECOGNIZED);
    }

    NetworkPolicy(int value) {
    }
}
