/*
 * Accessibility delegate for one clock face value: reads the value's index from the view tag,
 * orders it after the previous value in traversal and sets collection item info from the index and
 * the view's selected state.
 */
package max;

import android.view.View;

import com.google.android.material.timepicker.ClockFaceView;
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;

/**
 * Sets the traversal order and collection item info of the clock face values.
 */
public class qd0 extends pb {
  public final ClockFaceView a;

  public qd0(ClockFaceView clockFaceView) {
    this.a = clockFaceView;
  }

  @Override
  public void onInitializeAccessibilityNodeInfo(View host, rc info) {
    super.onInitializeAccessibilityNodeInfo(host, info);
    int index = (Integer) host.getTag(R.id.material_value_index);
    // Index 0 has no previous value, so no traversal order is set for it.
    if (index > 0) {
      View traversalAfter = this.a.r.get(index - 1);
      info.a.setTraversalAfter(traversalAfter);
    }
    info.k(rc.c.a(0, 1, index, 1, false, host.isSelected()));
  }
}
