/*
 * Holds a view's background tint list and tint mode, read from layout attributes or set in code.
 * It reapplies them whenever the background changes. loadFromAttributes reads both values, and the
 * setters store and apply at once. onSetBackgroundResource and onSetBackgroundDrawable call
 * applySupportBackgroundTint, so the stored tint follows a new background.
 */
package max;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;

import us.zoom.androidlib.R;

/**
 * Keeps a view's background tint (app:backgroundTint / app:backgroundTintMode or set in code) and
 * applies it to whatever background the view gets.
 */
public final class BackgroundTintHelper {
    public final View view;
    public ColorStateList tintList;
    public PorterDuff.Mode tintMode;

    public BackgroundTintHelper(View view) {
        this.view = view;
    }

    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray a = view.getContext().obtainStyledAttributes(attrs, R.styleable.ViewBackgroundHelper, defStyleAttr, 0);
        try {
            if (a.hasValue(R.styleable.ViewBackgroundHelper_backgroundTint)) {
                tintList = a.getColorStateList(R.styleable.ViewBackgroundHelper_backgroundTint);
            }
            if (a.hasValue(R.styleable.ViewBackgroundHelper_backgroundTintMode)) {
                // A missing or unrecognised value maps to null, which leaves the mode untouched
                // when applied.
                tintMode = parseTintMode(a.getInt(R.styleable.ViewBackgroundHelper_backgroundTintMode, -1));
            }
        } finally {
            // Recycled in finally, so the TypedArray is returned even if reading throws.
            a.recycle();
        }
        applySupportBackgroundTint();
    }

    public void setSupportBackgroundTintList(ColorStateList tint) {
        tintList = tint;
        // Stored as well as applied, so a later background change can apply it again.
        view.setBackgroundTintList(tint);
    }

    public ColorStateList getSupportBackgroundTintList() {
        return tintList;
    }

    public void setSupportBackgroundTintMode(PorterDuff.Mode mode) {
        tintMode = mode;
        view.setBackgroundTintMode(mode);
    }

    public PorterDuff.Mode getSupportBackgroundTintMode() {
        return tintMode;
    }

    public void onSetBackgroundResource(int resId) {
        applySupportBackgroundTint();
    }

    public void onSetBackgroundDrawable() {
        applySupportBackgroundTint();
    }

    /**
     * Only non-null values are pushed to the view, so an unset tint never clears one set
     * elsewhere.
     */
    public void applySupportBackgroundTint() {
        if (tintList != null) {
            view.setBackgroundTintList(tintList);
        }
        if (tintMode != null) {
            view.setBackgroundTintMode(tintMode);
        }
    }

    /** The attribute's enum values (android:tintMode); anything else gives null. */
    public static PorterDuff.Mode parseTintMode(int value) {
        // For example, 5 gives SRC_IN, while -1 (the attribute default) and any unlisted value
        // give null.
        switch (value) {
            case 3: return PorterDuff.Mode.SRC_OVER;
            case 5: return PorterDuff.Mode.SRC_IN;
            case 9: return PorterDuff.Mode.SRC_ATOP;
            case 14: return PorterDuff.Mode.MULTIPLY;
            case 15: return PorterDuff.Mode.SCREEN;
            case 16: return PorterDuff.Mode.ADD;
            default: return null;
        }
    }
}
