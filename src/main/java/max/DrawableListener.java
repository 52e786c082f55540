/*
 * Callback interface told when a Drawable is shown, hidden or changed.
 */
package max;

import android.graphics.drawable.Drawable;

public interface DrawableListener {
    void onDrawableShown(Drawable drawable);

    void onDrawableHidden(Drawable drawable);

    void onDrawableChanged(Drawable drawable);
}
