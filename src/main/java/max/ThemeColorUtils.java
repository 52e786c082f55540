/*
 * Reads colours from the current theme: a colour or colour state list for one attribute, a
 * disabled variant of that colour, and a check that AppCompat widgets sit in an AppCompat theme.
 * The lookups share the static singleAttr array and a per-thread TypedValue, and every TypedArray
 * is recycled in a finally block.
 */
package max;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import androidx.core.graphics.ColorUtils;

public class ThemeColorUtils {
    public static final ThreadLocal<TypedValue> tempTypedValue = new ThreadLocal<>();
    public static final int[] STATE_DISABLED = {-16842910};
    public static final int[] STATE_FOCUSED = {16842908};
    public static final int[] STATE_PRESSED = {16842919};
    public static final int[] STATE_CHECKED = {16842912};
    public static final int[] EMPTY_STATE_SET = new int[0];
    public static final int[] singleAttr = new int[1];

    /**
     * Only logs an error when the theme lacks windowActionBar, so it is not an AppCompat theme.
     * It never throws.
     */
    public static void checkAppCompatTheme(View view, Context context) {
        TypedArray array = context.obtainStyledAttributes(androidx.appcompat.R.styleable.AppCompatTheme);
        try {
            if (!array.hasValue(androidx.appcompat.R.styleable.AppCompatTheme_windowActionBar)) {
                Log.e("ThemeUtils", "View " + view.getClass() + " is an AppCompat widget that can only be used with a Theme.AppCompat theme (or descendant).");
            }
        } finally {
            array.recycle();
        }
    }

    /**
     * A stateful list supplies its own disabled colour, falling back to its default colour.
     * Otherwise the base colour's alpha is scaled by the float that theme attribute 16842803
     * resolves to. For example, alpha 255 with a factor of 0.5 gives round(127.5) = 128.
     */
    public static int getDisabledThemeAttrColor(Context context, int attr) {
        ColorStateList csl = getThemeAttrColorStateList(context, attr);
        if (csl != null && csl.isStateful()) {
            return csl.getColorForState(STATE_DISABLED, csl.getDefaultColor());
        }
        // One TypedValue is kept per thread and reused on later calls.
        TypedValue tv = tempTypedValue.get();
        if (tv == null) {
            tv = new TypedValue();
            tempTypedValue.set(tv);
        }
        context.getTheme().resolveAttribute(16842803, tv, true);
        float disabledAlpha = tv.getFloat();
        int baseColor = getThemeAttrColor(context, attr);
        return ColorUtils.setAlphaComponent(baseColor, Math.round(Color.alpha(baseColor) * disabledAlpha));
    }

    public static int getThemeAttrColor(Context context, int attr) {
        singleAttr[0] = attr;
        TypedArray array = context.obtainStyledAttributes(null, singleAttr);
        try {
            // Returns 0 when the attribute has no colour.
            return array.getColor(0, 0);
        } finally {
            array.recycle();
        }
    }

    /**
     * A resource id is resolved through context.getColorStateList first. Otherwise the
     * TypedArray's own list is returned, which can be null when the attribute is unset.
     */
    public static ColorStateList getThemeAttrColorStateList(Context context, int attr) {
        singleAttr[0] = attr;
        TypedArray array = context.obtainStyledAttributes(null, singleAttr);
        try {
            if (array.hasValue(0)) {
                int id = array.getResourceId(0, 0);
                if (id != 0) {
                    ColorStateList result = context.getColorStateList(id);
                    if (result != null) {
                        return result;
                    }
                }
            }
            return array.getColorStateList(0);
        } finally {
            array.recycle();
        }
    }
}
