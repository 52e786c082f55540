/*
 * Popup window that reads its overlap-anchor and background settings from the
 * StyleableAttrs.attrSetS styled attributes at construction. The showAsDropDown and update
 * overrides only pass their arguments to PopupWindow.
 */
package max;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

import androidx.appcompat.content.res.AppCompatResources;

public class ThemedPopupWindow extends PopupWindow {

    public ThemedPopupWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray tintTypedArray = context.obtainStyledAttributes(
                attrs, StyleableAttrs.attrSetS, defStyleAttr, defStyleRes);
        // Overlap anchor is changed only when attribute 2 is present; otherwise PopupWindow's own
        // setting stays.
        if (tintTypedArray.hasValue(2)) {
            setOverlapAnchor(tintTypedArray.getBoolean(2, false));
        }
        int resourceId;
        Drawable drawable;
        // A background given as a resource id is loaded through AppCompatResources. Otherwise the
        // attribute's own drawable is used, and it may be null.
        if (tintTypedArray.hasValue(0) && (resourceId = tintTypedArray.getResourceId(0, 0)) != 0) {
            drawable = AppCompatResources.getDrawable(context, resourceId);
        } else {
            drawable = tintTypedArray.getDrawable(0);
        }
        setBackgroundDrawable(drawable);
        // Recycled only after both attributes have been read, since the array must not be read
        // after recycling.
        tintTypedArray.recycle();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
    }

    @Override
    public void update(View anchor, int x, int y, int width, int height) {
        super.update(anchor, x, y, width, height);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }
}
