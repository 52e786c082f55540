/*
 * Shifts a canvas horizontally by the given window offset before drawing.
 */
package max;

import android.graphics.Canvas;

public class ScrollOffsetHelper {

    public void applyOffset(float windowOffset, float outerOffset, float width, Canvas canvas) {
        canvas.translate(windowOffset, 0);
    }

}
