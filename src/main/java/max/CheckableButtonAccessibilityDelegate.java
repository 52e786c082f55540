/*
 * Mirrors a CheckableImageButton's checkable and checked state into the view's accessibility
 * output, so events and node info report whether the button can be checked and whether it
 * currently is.
 */
package max;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.google.android.material.internal.CheckableImageButton;

public class CheckableButtonAccessibilityDelegate extends AccessibilityDelegateCompat {
    public final CheckableImageButton button;

    public CheckableButtonAccessibilityDelegate(CheckableImageButton checkableImageButton) {
        this.button = checkableImageButton;
    }

    @Override
    public void onInitializeAccessibilityEvent(View view, AccessibilityEvent accessibilityEvent) {
        super.onInitializeAccessibilityEvent(view, accessibilityEvent);
        // The checked flag is read from the button when each event is initialized, so every event
        // reflects the state at that moment.
        accessibilityEvent.setChecked(this.button.isChecked());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat nodeInfo) {
        super.onInitializeAccessibilityNodeInfo(view, nodeInfo);
        // Set on the unwrapped platform node after the superclass has filled in its defaults, so
        // these two values are the final ones.
        nodeInfo.unwrap().setCheckable(this.button.isCheckable());
        nodeInfo.unwrap().setChecked(this.button.isChecked());
    }
}
