/*
 * Shared stateless cancel listener that only writes a user log entry when its dialog is cancelled;
 * it changes no state.
 */
package max;

import android.content.DialogInterface;

public final class ShareMeetingCancelListener implements DialogInterface.OnCancelListener {
    public static final ShareMeetingCancelListener INSTANCE = new ShareMeetingCancelListener();

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        MeetingInviteHelper.LOG.logUser("Dismissed Share Meeting URL dialog via back button");
    }
}
