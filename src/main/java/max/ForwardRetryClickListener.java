/*
 * Click handler for the send-failed dialog: it logs the user's 'Try again' click and starts the
 * voicemail forward again through the activity.
 */
package max;

import android.content.DialogInterface;

import com.cysadex.vm.frontend.ForwardVoicemailAsVoicemailActivity;

public final class ForwardRetryClickListener implements DialogInterface.OnClickListener {

    public final ForwardVoicemailAsVoicemailActivity activity;

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        ForwardVoicemailAsVoicemailActivity.log.logUser("Clicked 'Try again' button on send failed dialog");
        // whichButton is not checked, so any button wired to this listener triggers the resend.
        ForwardVoicemailAsVoicemailActivity.sendForwardVoicemail(this.activity);
    }

    public ForwardRetryClickListener(ForwardVoicemailAsVoicemailActivity activity) {
        this.activity = activity;
    }
}
