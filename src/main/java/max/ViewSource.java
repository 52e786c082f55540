/*
 * Abstract source that looks up a view by integer key and reports whether it is active.
 */
package max;

import android.view.View;

public abstract class ViewSource {
    public abstract View findView(int i);

    public abstract boolean isActive();
}
