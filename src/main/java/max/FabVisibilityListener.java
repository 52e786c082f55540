/*
 * Holds a FloatingActionButton and its FloatingActionButton.a callback as final fields; apart from
 * the constructor it declares no methods of its own.
 */
package max;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class FabVisibilityListener implements wa0.f {
    public final FloatingActionButton button;
    public final FloatingActionButton.a listener;

    public FabVisibilityListener(FloatingActionButton floatingActionButton, FloatingActionButton.a visibilityListener) {
        this.button = floatingActionButton;
        this.listener = visibilityListener;
    }
}
