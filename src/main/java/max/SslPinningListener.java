/*
 * Shows one non-cancelable error dialog when the observed flag is true, and ignores false values.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;

/**
 * Observer for SSL pinning failure event.
 */
public final class SslPinningListener<T> implements Observer<Boolean> {

    public final AppCompatDelegateActivity activity;

    @Override
    public void onChanged(Boolean value) {
        Boolean show = value;
        // A null value fails this check before it is unboxed.
        Intrinsics.checkNotNullExpressionValue(show, "show");
        if (!show) {
        } else {
            // pending is set before the dialog is shown, so later true values do nothing while it
            // stays set. This class never clears it.
            if (this.activity.pending) return;
            AppCompatDelegateActivity.logger.info("Show SSL pinning failure dialog");
            this.activity.pending = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setTitle(R.string.error_dialog_title);
            builder.setMessage(R.string.error_dialog_ssl_pinning_failure);
            // Back presses and taps outside do not close the dialog. Its only button is OK, which
            // is handled by SslPinningOkListener with this listener.
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.global_OK, new SslPinningOkListener(this));
            builder.show();
        }
    }

    public SslPinningListener(AppCompatDelegateActivity activity) {
        this.activity = activity;
    }

}
