package max;

public class ScrollOffsetHelper {

    /**
     * Shifts the canvas horizontally by windowOffset; the vertical position stays unchanged.
     */
    public void applyOffset(float windowOffset, float outerOffset, float width, Canvas2 canvas) {
        canvas.translate(windowOffset, 0);
    }

}
