/*
 * Maps an integer ordinal to the he3 array entry at that position, falling back to he3.e when the
 * ordinal is negative or past the last index.
 */
package max;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.collections.ArraysKt;
public final class qe3 extends Lambda implements Function1 {
    public final he3[] m;

    @Override
    public Object invoke(Object value) {
        int ordinal = ((Number) value).intValue();
        he3[] values = this.m;
        he3 result;
        // Example: with three values, 2 returns values[2] and 3 returns he3.e.
        if (ordinal >= 0 && ordinal <= ArraysKt.getLastIndex(values)) {
            result = values[ordinal];
        } else {
            he3 otherDefault = he3.f;
            he3 fallback = he3.e;
            result = he3.e;
        }
        return result;
    }

    public qe3(he3[] values) {
        super(1);
        this.m = values;
    }
}
