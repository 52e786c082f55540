/*
 * Dialog click handler that logs the share-URL choice and opens the invite screen with an empty
 * list and the int 2. It ignores which item was clicked.
 */
package max;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Objects;

public final class ShareMeetingClickListener implements DialogInterface.OnClickListener {
    public final MeetingInviteHelper owner;

    public ShareMeetingClickListener(MeetingInviteHelper meetingController) {
        this.owner = meetingController;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        MeetingInviteHelper owner = this.owner;
        // Throws NullPointerException when built with a null helper, before anything is logged.
        Objects.requireNonNull(owner);
        MeetingInviteHelper.LOG.logUser("Selected Share Meeting URL");
        owner.openInviteScreen(new ArrayList<>(), 2);
    }
}
