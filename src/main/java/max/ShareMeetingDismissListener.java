/*
 * Stateless shared cancel listener that only writes a user log entry when the dialog it is set on
 * is cancelled; it does nothing else to the dialog.
 */
package max;

import android.content.DialogInterface;

public final class ShareMeetingDismissListener implements DialogInterface.OnCancelListener {
    public static final ShareMeetingDismissListener INSTANCE = new ShareMeetingDismissListener();

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        MeetingInviteHelper.LOG.logUser("Dismissed Share Meeting URL dialog via back button");
    }
}
