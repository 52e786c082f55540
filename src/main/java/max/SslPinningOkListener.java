package max;

import android.content.DialogInterface;

/**
 * OK button of the SSL pinning failure dialog: clears the activity's pending flag so that the next
 * failure event shows the dialog again.
 */
public final class SslPinningOkListener implements DialogInterface.OnClickListener {

    public final SslPinningListener<?> listener;

    public SslPinningOkListener(SslPinningListener<?> listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.listener.activity.pending = false;
        dialog.dismiss();
    }
}
