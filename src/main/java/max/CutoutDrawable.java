/*
 * Draws a Material shape and then erases a rectangle from it. draw first sends output to an
 * offscreen layer: a hardware layer on a hosting View, or a saved canvas layer otherwise. It then
 * renders the shape and paints the cutout rectangle with a DST_OUT paint so those pixels become
 * transparent.
 */
package max;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;

public class CutoutDrawable extends MaterialShapeDrawable {

    public CutoutDrawable(ShapeAppearanceModel shapeAppearanceModel) {
        // A null model falls back to a default ShapeAppearanceModel, which the no-argument
        // constructor relies on.
        super(
                shapeAppearanceModel == null
                        ? new ShapeAppearanceModel()
                        : shapeAppearanceModel);
        clearPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        clearPaint.setColor(Color.WHITE);
        // DST_OUT keeps the destination only where the source is transparent, so this opaque paint
        // erases whatever lies under the rectangle.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        bounds = new RectF();
    }

    public final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public final RectF bounds;
    public int layerSaveCount;

    public CutoutDrawable() {
        this(null);
    }

    @Override
    public void draw(Canvas canvas) {
        Drawable.Callback callback = getCallback();
        if (callback instanceof View) {
            View view = (View) callback;
            if (view.getLayerType() != View.LAYER_TYPE_HARDWARE) {
                // The cutout clears pixels with DST_OUT, so the view must draw into its own layer.
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
        } else {
            // Without a View to switch to a hardware layer, the erase would reach content drawn
            // earlier on this canvas, so drawing is isolated in a canvas-sized layer.
            layerSaveCount = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null);
        }
        super.draw(canvas);
        canvas.drawRect(bounds, clearPaint);
        if(!(getCallback() instanceof View)) {
            canvas.restoreToCount(layerSaveCount);
        }

    }

    /**
     * Sets the cutout rectangle, not the drawable's own int bounds, and invalidates only when a
     * coordinate actually changes.
     */
    public void setBounds(float left, float top, float right, float bottom) {
        if (left != this.bounds.left
                || top != this.bounds.top
                || right != this.bounds.right
                || bottom != this.bounds.bottom) {
            this.bounds.set(left, top, right, bottom);
            invalidateSelf();
        }
    }

}
