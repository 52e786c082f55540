/*
 * ViewCommand that only holds the BottomSheetBehavior given at construction and adds no behaviour
 * of its own.
 */
package max;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class BottomSheetBehaviorHolder implements ViewCommand {
    public final BottomSheetBehavior behavior;

    public BottomSheetBehaviorHolder(final BottomSheetBehavior behavior) {
        this.behavior = behavior;
    }
}
