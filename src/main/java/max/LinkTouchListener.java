package max;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Installed on a linkified TextView in a ContextMenuTrackingView: while a context menu is open,
 * touches are consumed, so lifting the finger after a long press does not also follow a link.
 */
public final class LinkTouchListener implements View.OnTouchListener {
    public final ContextMenuTrackingView activity;

    public LinkTouchListener(Context context) {
        this.activity = (ContextMenuTrackingView) context;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return activity.getContextMenuShown();
    }
}
