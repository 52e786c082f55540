/*
 * Stateless dialog click listener, shared through INSTANCE, whose click only logs a user dismissal
 * to MeetingInviteHelper's log.
 */
package max;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    public static final DismissDialogListener INSTANCE = new DismissDialogListener();

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        MeetingInviteHelper.LOG.logUser("Dismissed dialog");
    }
}
