package max;

import android.content.DialogInterface;

/** Logs when the unlink dialog is dismissed without an answer; the contact stays linked. */
public final class UnlinkDialogListener implements DialogInterface.OnCancelListener {
    public static final UnlinkDialogListener INSTANCE = new UnlinkDialogListener();

    private UnlinkDialogListener() {
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        ContactIntents.LOG.info("Unlink dialog cancelled");
    }
}
