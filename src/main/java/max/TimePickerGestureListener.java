/*
 * Gesture listener holding a time picker view; its double-tap handler returns the superclass
 * result unchanged and does not use the picker there.
 */
package max;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.google.android.material.timepicker.TimePickerView;

public class TimePickerGestureListener extends GestureDetector.SimpleOnGestureListener
{
    public final TimePickerView picker;
    
    public TimePickerGestureListener(final TimePickerView picker) {
        this.picker = picker;
    }
    
    @Override
    public boolean onDoubleTap(final MotionEvent motionEvent) {
        final boolean onDoubleTap = super.onDoubleTap(motionEvent);
        return onDoubleTap;
    }
}
