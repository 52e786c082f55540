/*
 * Holds an o2 delegate as a ContentFrameLayout.a and adds no behaviour of its own.
 */
package max;

import androidx.appcompat.widget.ContentFrameLayout;

public class FrameLayoutListener implements ContentFrameLayout.a{

    public final o2 delegate;

    public FrameLayoutListener(o2 delegate) {
        this.delegate = delegate;
    }
}
