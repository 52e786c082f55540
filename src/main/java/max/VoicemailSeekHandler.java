/*
 * Handles a seek on the original voicemail: it logs the user action, moves the view model's
 * player, and records the new position through updateOriginalVmState.
 */
package max;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import com.cysadex.vm.frontend.ForwardVoicemailAsVoicemailActivity;

public final class VoicemailSeekHandler extends Lambda implements Function1 {
    public final ForwardVoicemailAsVoicemailActivity activity;

    public VoicemailSeekHandler(ForwardVoicemailAsVoicemailActivity forwardVoicemailAsVoicemailActivity) {
        super(1);
        this.activity = forwardVoicemailAsVoicemailActivity;
    }

    @Override
    public Object invoke(Object obj) {
        float position = ((Number) obj).floatValue();
        ForwardVoicemailAsVoicemailActivity.log.logUser("Seeked original voicemail to " + position);
        ForwardVoicemailViewModel viewModel = ForwardVoicemailAsVoicemailActivity.getViewModel(this.activity);
        // The position is multiplied by 100 before the seek, so 0.25 becomes 25.0.
        viewModel.player.seekTo(100 * position);
        viewModel.updateOriginalVmState(new SeekStateUpdater(viewModel, position));
        return Unit.INSTANCE;
    }
}
