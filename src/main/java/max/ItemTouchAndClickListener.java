package max;

import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

/**
 * Opens a row's context menu on a click, at the point last touched where the platform allows it.
 */
public final class ItemTouchAndClickListener implements View.OnTouchListener, View.OnClickListener {
    public float touchX;
    public float touchY;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchX = event.getX();
            touchY = event.getY();
        }
        // Not consumed, so the click still follows.
        return false;
    }

    @Override
    public void onClick(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            view.showContextMenu(touchX, touchY);
        } else {
            view.showContextMenu();
        }
    }
}
