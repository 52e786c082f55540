/*
 * One click listener for two buttons of ForwardVoicemailAsVoicemailActivity, chosen by kind: 0
 * plays or pauses the original voicemail, and 1 toggles the speaker. Each branch reads the
 * activity's cover-note state to decide what to do, logs the user action and hands the change to
 * the activity's view model. Any other kind throws a NullPointerException on click.
 */
package max;

import android.view.View;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;
import com.cysadex.util.tinted.TintedImageView;
import com.cysadex.vm.frontend.ForwardVoicemailAsVoicemailActivity;

public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object target;

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        if (kind != 0) {
            if (kind != 1) {
                throw null;
            }
            // Speaker button
            ForwardVoicemailAsVoicemailActivity activity = (ForwardVoicemailAsVoicemailActivity) this.target;
            // The log text reflects the state before the toggle: a disabled speaker logs "turn
            // on".
            if (!activity.getCoverNoteState().getSpeakerEnabled()) {
                ForwardVoicemailAsVoicemailActivity.log.logUser("Clicked on speaker button for VM Forwarding - turn on");
            } else {
                ForwardVoicemailAsVoicemailActivity.log.logUser("Clicked on speaker button for VM Forwarding - turn off");
            }
            ForwardVoicemailAsVoicemailActivity.getViewModel(activity).toggleSpeaker();
            // Runs after toggleSpeaker, so both speaker buttons show the new state; the voicemail
            // and cover-note buttons are updated together so they stay in step.
            AvatarLoader.INSTANCE.setSelected((TintedImageView) activity.findCachedView(R.id.voicemailPlaybackSpeakerButton),
                    activity.getCoverNoteState().getSpeakerEnabled());
            AvatarLoader.INSTANCE.setSelected((TintedImageView) activity.findCachedView(R.id.coverNotePlaybackSpeakerButton),
                    activity.getCoverNoteState().getSpeakerEnabled());
            return;
        }
        // Play / pause original voicemail button
        ForwardVoicemailAsVoicemailActivity activity = (ForwardVoicemailAsVoicemailActivity) this.target;
        // When playback is in progress, this click stops it through resetPlayback; otherwise it
        // starts the original voicemail.
        if (!activity.getCoverNoteState().getOriginalVm().getPlaybackInProgress()) {
            ForwardVoicemailAsVoicemailActivity.log.logUser("Clicked 'Play original voicemail' Button");
            // The view model stops any playback, sets the speaker route and plays the original.
            ForwardVoicemailAsVoicemailActivity.getViewModel(activity).onPlayButtonClick();
        } else {
            ForwardVoicemailAsVoicemailActivity.log.logUser("Clicked 'Pause original voicemail' Button");
            ForwardVoicemailAsVoicemailActivity.getViewModel(activity).resetPlayback();
        }
    }

    /**
     * For both kinds, target must be a ForwardVoicemailAsVoicemailActivity, because it is cast on
     * each click.
     */
    public ClickHandler(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }
}
