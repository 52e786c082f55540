/*
 * Builds a menu popup lazily for an anchor view and shows it. A cascading popup is used when the
 * screen's smallest side reaches a dimension resource, and a standard one otherwise. Callback,
 * forceShowIcon and gravity are copied into the popup only when it is built; the one exception is
 * the callback, which setCallback also pushes to an existing popup. Dismissal drops the cached
 * popup, so the next show builds a new one, and then notifies the outside listener.
 */
package max;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import java.util.concurrent.atomic.AtomicInteger;

import us.zoom.androidlib.R;

public class PopupMenuHelper {
    public boolean forceShowIcon;
    public MenuPresenter.Callback callback;
    public View anchorView;
    public final Context context;
    public PopupWindow.OnDismissListener dismissListener;
    public int gravity = 8388611;
    /**
     * Routes dismissal through onPopupDismissed, so the cached popup is cleared before the client
     * listener runs.
     */
    public final PopupWindow.OnDismissListener internalDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            PopupMenuHelper.this.onPopupDismissed();
        }
    };
    public final MenuBuilder menuBuilder;
    public final boolean overflowOnly;
    public MenuPopup popup;
    public final int popupStyleAttr;
    public final int popupStyleRes;

    public PopupMenuHelper(Context context, MenuBuilder menuBuilder, View anchorView, boolean overflowOnly,
            int popupStyleAttr, int popupStyleRes) {
        this.context = context;
        this.menuBuilder = menuBuilder;
        this.anchorView = anchorView;
        this.overflowOnly = overflowOnly;
        this.popupStyleAttr = popupStyleAttr;
        this.popupStyleRes = popupStyleRes;
    }

    public MenuPopup getPopup() {
        if (this.popup == null) {
            Display defaultDisplay = ((WindowManager) this.context.getSystemService("window")).getDefaultDisplay();
            Point point = new Point();
            defaultDisplay.getRealSize(point);
            // Compares the real display size in pixels against the resource. Example: a 1080x2340
            // display has a smallest side of 1080, and a cascading popup is chosen if that is at
            // least the dimension.
            MenuPopup menuPopup = (Math.min(point.x, point.y) >= this.context.getResources().getDimensionPixelSize(R.dimen.abc_cascading_menus_min_smallest_width)) ? new CascadingMenuPopup(this.context, this.anchorView, this.popupStyleAttr, this.popupStyleRes, this.overflowOnly) : new StandardMenuPopup(this.context, this.menuBuilder, this.anchorView, this.popupStyleAttr, this.popupStyleRes, this.overflowOnly);
            menuPopup.addMenu(this.menuBuilder);
            menuPopup.setOnDismissListener(this.internalDismissListener);
            menuPopup.setAnchorView(this.anchorView);
            menuPopup.setCallback(this.callback);
            menuPopup.p(this.forceShowIcon);
            menuPopup.q(this.gravity);
            this.popup = menuPopup;
        }
        return this.popup;
    }

    public boolean isShowing() {
        ShowableListMenu menu = this.popup;
        // False until a popup has been built, and again after a dismissal clears it.
        return menu != null && menu.b();
    }

    public void onPopupDismissed() {
        // Cleared first, so a listener that shows the menu again gets a newly built popup.
        this.popup = null;
        PopupWindow.OnDismissListener onDismissListener = this.dismissListener;
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
    }

    public void setCallback(MenuPresenter.Callback callback) {
        this.callback = callback;
        MenuPresenter presenter = this.popup;
        if (presenter != null) {
            presenter.setCallback(callback);
        }
    }

    /**
     * When useOffsets is false, x and y are ignored and the popup is shown at its default
     * position.
     */
    public final void showAt(int x, int y, boolean useOffsets, boolean showTitle) {
        MenuPopup menuPopup = getPopup();
        menuPopup.t(showTitle);
        if (useOffsets) {
            int absoluteGravity = this.gravity;
            View view = this.anchorView;
            AtomicInteger nextGeneratedId = ViewCompat.a;
            // Right-aligned popups are offset by the anchor's width.
            if ((Gravity.getAbsoluteGravity(absoluteGravity, view.getLayoutDirection()) & 7) == 5) {
                x -= this.anchorView.getWidth();
            }
            menuPopup.r(x);
            menuPopup.u(y);
            // 48 dp converted to pixels and halved. Example: density 2.0 gives 96 px, so halfSize
            // is 48 and the rectangle is 96x96, centered on (x, y).
            int halfSize = (int) (((float) 48) * this.context.getResources().getDisplayMetrics().density) / 2;
            menuPopup.l = new Rect(x - halfSize, y - halfSize, x + halfSize, y + halfSize);
        }
        menuPopup.a();
    }

    /**
     * Returns true if the popup is already showing or is shown now; returns false only without an
     * anchor view, in which case nothing is built.
     */
    public boolean tryShow() {
        if (isShowing()) {
            return true;
        }
        if (this.anchorView == null) {
            return false;
        }
        showAt(0, 0, false, false);
        return true;
    }
}
