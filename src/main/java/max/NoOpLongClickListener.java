/*
 * Shared stateless long-click handler for call-log rows.
 */
package max;

import android.view.View;

// Leaves long clicks unhandled.
public final class NoOpLongClickListener implements View.OnLongClickListener {
    public static final NoOpLongClickListener INSTANCE = new NoOpLongClickListener();

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        // Returning false reports the long click to the framework as unconsumed.
        return false;
    }
}
