/*
 * Popup dismiss listener that, on dismiss, only requires its r5 owner to be non-null.
 */
package max;

import android.widget.PopupWindow;

import java.util.Objects;

public class PopupDismissListener implements PopupWindow.OnDismissListener {

    public final r5 owner;

    @Override
    public void onDismiss() {
        Objects.requireNonNull(this.owner);
    }

    public PopupDismissListener(r5 owner) {
        this.owner = owner;
    }
}
