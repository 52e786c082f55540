/*
 * Builds and maintains a Material button's background: a RippleDrawable whose content is an inset
 * LayerDrawable of a surface shape and a background shape, with a third shape as the ripple mask.
 * The public fields hold the styling values that buildBackground reads when it creates the layers.
 * updateTint and updateShapeAppearance push later changes into the existing layers through
 * getShape and getRippleMask. Those getters return null until buildBackground has run, and each
 * updater checks for null, so calling one earlier changes at most the stored fields.
 */
package max;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;

import com.google.android.material.button.MaterialButton;

import java.util.concurrent.atomic.AtomicInteger;

import us.zoom.androidlib.R;

public class MaterialButtonHelper {
    public ColorStateList backgroundTint;
    public final MaterialButton button;
    public int cornerRadius;
    public int insetBottom;
    public int insetLeft;
    public int insetRight;
    public int insetTop;
    public Drawable rippleBackground;
    public ColorStateList rippleColor;
    public LayerDrawable rippleDrawable;
    public ColorStateList strokeColor;
    public int strokeWidth;
    public ShapeAppearanceModel shapeAppearance;
    public boolean checkable;
    public PorterDuff.Mode tintMode;
    /**
     * When backgroundSet is true, updatePadding keeps the current background instead of rebuilding
     * it with the new insets.
     */
    public boolean useSurfaceColor = false;
    public boolean backgroundSet = false;
    public boolean hasStroke = false;
    public int elevation;

    public MaterialButtonHelper(MaterialButton materialButton, ShapeAppearanceModel shapeAppearanceModel) {
        this.button = materialButton;
        this.shapeAppearance = shapeAppearanceModel;
    }

    /**
     * Returns layer 2 when the ripple has more than two layers, otherwise layer 1, and null when
     * there is no ripple or it has one layer or none. The ripple built by buildBackground has its
     * content at layer 0 and its mask at layer 1.
     */
    public Shapeable getRippleMask() {
        LayerDrawable layerDrawable = this.rippleDrawable;
        if (layerDrawable != null && layerDrawable.getNumberOfLayers() > 1) {
            if (this.rippleDrawable.getNumberOfLayers() > 2) {
                return (Shapeable) this.rippleDrawable.getDrawable(2);
            }
            return (Shapeable) this.rippleDrawable.getDrawable(1);
        }
        return null;
    }

    /**
     * Unwraps ripple layer 0, the InsetDrawable, to its inner LayerDrawable, then returns index 0
     * for the surface or index 1 for the background, matching the order buildBackground uses.
     */
    public final BaseDrawable getShape(boolean surface) {
        LayerDrawable layerDrawable = this.rippleDrawable;
        if (layerDrawable != null && layerDrawable.getNumberOfLayers() > 0) {
            return (BaseDrawable) ((LayerDrawable) ((InsetDrawable) this.rippleDrawable.getDrawable(0)).getDrawable()).getDrawable(!surface ? 1 : 0);
        }
        return null;
    }

    /**
     * Reapplies the stroke width and color to the background shape. The surface shape gets the
     * same width, colored colorSurface when useSurfaceColor is set and 0, a fully transparent ARGB
     * value, otherwise. The surface is only touched when the background shape exists.
     */
    public final void updateTint() {
        BaseDrawable backgroundShape = getBackgroundShape();
        BaseDrawable surfaceShape = getSurfaceShape();
        if (backgroundShape != null) {
            backgroundShape.setStroke(this.strokeWidth, this.strokeColor);
            if (surfaceShape != null) {
                surfaceShape.setStrokeColorInt(this.strokeWidth, this.useSurfaceColor ? ThemeAttrs.getColor(this.button, R.attr.colorSurface) : 0);
            }
        }
    }

    public BaseDrawable getBackgroundShape() {
        return getShape(false);
    }

    public final BaseDrawable getSurfaceShape() {
        return getShape(true);
    }

    /**
     * The field is updated first so that a later buildBackground uses the new model. Each existing
     * layer then receives the model and is invalidated so it redraws.
     */
    public void updateShapeAppearance(ShapeAppearanceModel shapeAppearanceModel) {
        this.shapeAppearance = shapeAppearanceModel;
        if (getBackgroundShape() != null) {
            getBackgroundShape().drawableState.shapeAppearanceModel = shapeAppearanceModel;
            getBackgroundShape().invalidateSelf();
        }
        if (getSurfaceShape() != null) {
            getSurfaceShape().drawableState.shapeAppearanceModel = shapeAppearanceModel;
            getSurfaceShape().invalidateSelf();
        }
        if (getRippleMask() != null) {
            getRippleMask().setShapeAppearanceModel(shapeAppearanceModel);
        }
    }

    /**
     * Shifts the top and bottom padding by how much each inset changed, and writes start and end
     * padding back unchanged. For example, a top padding of 10 with the top inset going from 4 to
     * 6 becomes 10 + 6 - 4 = 12.
     */
    public final void updatePadding(int newInsetTop, int newInsetBottom) {
        View view = this.button;
        AtomicInteger atomicInteger = ViewHelper.NEXT_GENERATED_ID;
        int paddingStart = view.getPaddingStart();
        int paddingTop = this.button.getPaddingTop();
        int paddingEnd = this.button.getPaddingEnd();
        int paddingBottom = this.button.getPaddingBottom();
        int oldInsetTop = this.insetTop;
        int oldInsetBottom = this.insetBottom;
        this.insetBottom = newInsetBottom;
        this.insetTop = newInsetTop;
        // The rebuild happens before the padding change and puts the new insets into a fresh
        // InsetDrawable. It is skipped when backgroundSet is true.
        if (!this.backgroundSet) {
            buildBackground();
        }
        this.button.setPaddingRelative(paddingStart, paddingTop + newInsetTop - oldInsetTop, paddingEnd, paddingBottom + newInsetBottom - oldInsetBottom);
    }

    /**
     * Creates three new shapes from the current shapeAppearance and replaces the button's
     * background with a new ripple. Any state held only in the old layers is dropped.
     */
    public final void buildBackground() {
        MaterialButton materialButton = this.button;
        BaseDrawable baseDrawable = new BaseDrawable(this.shapeAppearance);
        baseDrawable.initializeElevationOverlay(this.button.getContext());
        baseDrawable.setTintList(this.backgroundTint);
        PorterDuff.Mode mode = this.tintMode;
        if (mode != null) {
            baseDrawable.setTintMode(mode);
        }
        baseDrawable.setStroke(this.strokeWidth, this.strokeColor);
        BaseDrawable surfaceDrawable = new BaseDrawable(this.shapeAppearance);
        // Tint 0 leaves the surface fill transparent, so only its stroke can show.
        surfaceDrawable.setTint(0);
        surfaceDrawable.setStrokeColorInt(this.strokeWidth, this.useSurfaceColor ? ThemeAttrs.getColor(this.button, R.attr.colorSurface) : 0);
        BaseDrawable maskDrawable = new BaseDrawable(this.shapeAppearance);
        this.rippleBackground = maskDrawable;
        // This shape becomes rippleBackground and is passed as the ripple's mask, so ripples are
        // clipped to the same shape outline.
        maskDrawable.setTint(-1);
        // Layer 0 is the surface shape, layer 1 the background shape
        this.rippleDrawable = new RippleDrawable(RippleUtils.toRippleColor(this.rippleColor), new InsetDrawable(new LayerDrawable(new Drawable[]{surfaceDrawable, baseDrawable}), this.insetLeft, this.insetTop, this.insetRight, this.insetBottom), this.rippleBackground);
        materialButton.setInternalBackground(this.rippleDrawable);
        // Elevation is set only after rippleDrawable is assigned, because getBackgroundShape
        // reaches the layers through that field.
        BaseDrawable backgroundShape = getBackgroundShape();
        if (backgroundShape != null) {
            backgroundShape.setElevation(this.elevation);
        }
    }
}
