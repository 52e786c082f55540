/*
 * Holds a tint color list and a blend mode, each with a flag that marks it as set.
 */
package max;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

public class TintInfo {
    public boolean mHasTintList;
    public boolean mHasTintMode;
    public ColorStateList mTintList;
    public PorterDuff.Mode mTintMode;
}
