package max;

import android.content.DialogInterface;

/** Shared listener for a dialog's Cancel button: logs the click; the dialog closes itself. */
public final class CancelDialogListener implements DialogInterface.OnClickListener {
    public static final CancelDialogListener INSTANCE = new CancelDialogListener();

    private CancelDialogListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        InCallActivity.LOG.logUser("Clicked 'Cancel'");
    }
}
