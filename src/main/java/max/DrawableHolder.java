/*
 * The contract for objects whose drawable can be read and replaced.
 */
package max;

import android.graphics.drawable.Drawable;

public interface DrawableHolder {
    Drawable getDrawable();

    void setDrawable(Drawable drawable);
}
