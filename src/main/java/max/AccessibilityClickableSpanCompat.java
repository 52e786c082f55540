package max;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

/**
 * A ClickableSpan that performs the given accessibility action, passing the span id in a bundle.
 */
public final class AccessibilityClickableSpanCompat extends ClickableSpan {

    public final int clickableSpanId;
    public final AccessibilityNodeInfoCompat nodeInfo;
    public final int actionId;

    /**
     * @param spanId The attached ClickableSpan's id
     * @param nodeInfo Node on which the action is performed
     * @param actionId The accessibility action to run, linked to the spanId
     */
    public AccessibilityClickableSpanCompat(int spanId, AccessibilityNodeInfoCompat nodeInfo, int actionId) {
        this.clickableSpanId = spanId;
        this.nodeInfo = nodeInfo;
        this.actionId = actionId;
    }

    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        // The span id goes into the bundle under this key, and the action receives it alongside the
        // action id.
        bundle.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", clickableSpanId);
        this.nodeInfo.unwrap().performAction(this.actionId, bundle);
    }
}
