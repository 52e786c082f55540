/*
 * Shared stateless listener for the overlay bar that only writes a user log entry when clicked and
 * takes no other action.
 */
package max;

import android.view.View;

public final class OverlayBarClickListener implements View.OnClickListener
{
    public static final OverlayBarClickListener INSTANCE;

    static {
        INSTANCE = new OverlayBarClickListener();
    }

    @Override
    public final void onClick(final View view) {
        OverlayLog.LOG.logUser("Clicked on the overlay bar");
    }
}
