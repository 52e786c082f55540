/*
 * Exposes a view's screen-reader-focusable flag as a property, returning it from getValue boxed as
 * a Boolean.
 */
package max;

import android.view.View;

public class ScreenReaderFocusProperty extends ViewProperties.ViewProperty {
    public ScreenReaderFocusProperty(int id, Class type, int idRequired) {
        super(id, type, idRequired);
    }

    @Override
    public Object getValue(View view) {
        return view.isScreenReaderFocusable();
    }
}
