/*
 * The view's owner calls loadFromAttributes while inflating, then calls
 * applyCompoundDrawablesTints once the compound drawables are set. The two tint fields carry the
 * values read from attributes between those calls. textAllCaps is applied from the text appearance
 * first, and the view's own attribute then overrides it.
 */
package max;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import us.zoom.androidlib.R;

/**
 * Applies the AppCompat text attributes a plain TextView does not read: app:textAllCaps (also
 * from a text appearance) and app:drawableTint / app:drawableTintMode for compound drawables.
 */
public final class TextHelper {
    public final TextView view;
    /**
     * Stays null unless app:drawableTint is present. While it is null, applyCompoundDrawablesTints
     * leaves the drawable tint list alone.
     */
    public ColorStateList drawableTint;
    public PorterDuff.Mode drawableTintMode;

    public TextHelper(TextView view) {
        this.view = view;
    }

    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        Context context = view.getContext();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AppCompatTextHelper, defStyleAttr, 0);
        // A result of -1 means no text appearance was given, so the appearance step is skipped.
        int appearance = a.getResourceId(R.styleable.AppCompatTextHelper_android_textAppearance, -1);
        // This array is recycled before onSetTextAppearance opens its own, so only one TypedArray
        // is held at a time.
        a.recycle();
        if (appearance != -1) {
            onSetTextAppearance(context, appearance);
        }
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.AppCompatTextView, defStyleAttr, 0);
        try {
            // The hasValue guards leave the all-caps setting and the tint fields unchanged when an
            // attribute is absent, instead of forcing false or null.
            if (t.hasValue(R.styleable.AppCompatTextView_textAllCaps)) {
                view.setAllCaps(t.getBoolean(R.styleable.AppCompatTextView_textAllCaps, false));
            }
            if (t.hasValue(R.styleable.AppCompatTextView_drawableTint)) {
                drawableTint = t.getColorStateList(R.styleable.AppCompatTextView_drawableTint);
            }
            if (t.hasValue(R.styleable.AppCompatTextView_drawableTintMode)) {
                // The attribute's integer value is mapped to a PorterDuff.Mode by
                // BackgroundTintHelper.parseTintMode.
                drawableTintMode = BackgroundTintHelper.parseTintMode(t.getInt(R.styleable.AppCompatTextView_drawableTintMode, -1));
            }
        } finally {
            // The finally block recycles the array even if reading an attribute throws.
            t.recycle();
        }
    }

    public void onSetTextAppearance(Context context, int resId) {
        TypedArray a = context.obtainStyledAttributes(resId, R.styleable.TextAppearance);
        try {
            if (a.hasValue(R.styleable.TextAppearance_textAllCaps)) {
                view.setAllCaps(a.getBoolean(R.styleable.TextAppearance_textAllCaps, false));
            }
        } finally {
            a.recycle();
        }
    }

    public void applyCompoundDrawablesTints() {
        if (drawableTint != null) {
            TextViewCompat.setCompoundDrawableTintList(view, drawableTint);
        }
        if (drawableTintMode != null) {
            TextViewCompat.setCompoundDrawableTintMode(view, drawableTintMode);
        }
    }
}
