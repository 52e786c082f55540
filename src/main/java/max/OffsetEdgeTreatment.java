/*
 * A Material CornerSize that adds a fixed offset to another CornerSize's result and clamps the sum
 * at zero. Nested offsets are flattened at construction, so equality and hashing compare the
 * innermost size and the summed offset.
 */
package max;

import android.graphics.RectF;

import com.google.android.material.shape.CornerSize;

import java.util.Arrays;

public final class OffsetEdgeTreatment implements CornerSize {
    public final CornerSize inner;
    public final float offset;

    public OffsetEdgeTreatment(float offsetArg, CornerSize edge) {
        // Flatten nested offsets into a single offset.
        while (edge instanceof OffsetEdgeTreatment) {
            // For example, an offset of 2 wrapped around an offset of 3 around size S gives inner
            // S with an offset of 5.
            offsetArg += ((OffsetEdgeTreatment) edge).offset;
            edge = ((OffsetEdgeTreatment) edge).inner;
        }

        this.inner = edge;
        this.offset = offsetArg;
    }

    @Override
    public float getCornerSize(RectF bounds) {
        // A negative offset larger than the inner size gives 0, never a negative corner.
        return Math.max(0, inner.getCornerSize(bounds) + offset);
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof OffsetEdgeTreatment)) {
            return false;
        }
        OffsetEdgeTreatment o = (OffsetEdgeTreatment) object;
        if (inner.equals(o.inner) && offset == o.offset) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{inner, offset});
    }
}
