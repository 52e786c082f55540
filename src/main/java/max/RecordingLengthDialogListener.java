/*
 * Shared click handler for the maximum-recording-length dialog that only writes a user-action log
 * entry; the button index is ignored.
 */
package max;

import android.content.DialogInterface;

import com.cysadex.vm.frontend.ForwardVoicemailAsVoicemailActivity;

public final class RecordingLengthDialogListener implements DialogInterface.OnClickListener {
    public static final RecordingLengthDialogListener INSTANCE = new RecordingLengthDialogListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ForwardVoicemailAsVoicemailActivity.log.logUser("Clicked 'OK' on the 'Max recording length' dialog");
    }
}
