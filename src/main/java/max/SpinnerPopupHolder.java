/*
 * Adapts a ForwardingListener to an AppCompatSpinner. getPopup returns the callback given at
 * construction. onForwardingStarted makes its call on the spinner only when the internal popup's
 * check returns false, and it returns true whatever that check says.
 */
package max;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * Shows the spinner's popup when a forwarded touch gesture starts.
 */
public class SpinnerPopupHolder extends ForwardingListener {

    public final AppCompatSpinner spinner;

    public final AppCompatSpinner.d popupCallback;

    public SpinnerPopupHolder(
            AppCompatSpinner spinner,
            View source,
            AppCompatSpinner.d popupCallback) {
        super(source);
        this.spinner = spinner;
        this.popupCallback = popupCallback;
    }

    @Override
    public ShowableMenu getPopup() {
        return popupCallback;
    }

    @SuppressLint("SyntheticAccessor")
    @Override
    public boolean onForwardingStarted() {
        if (!this.spinner.getInternalPopup().b()) {
            this.spinner.b();
        }
        return true;
    }

}
