/*
 * Produces the forward screen's next OriginalVmState for a seek. It copies the playback flag, the
 * voicemail, the content and the seeking flag from the view model's current state, and swaps in
 * only the new position.
 */
package max;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * The original voicemail's state moved to a new position (a fraction 0..1), the rest unchanged.
 */
public final class SeekStateUpdater extends Lambda implements Function0 {
    public final ForwardVoicemailViewModel viewModel;
    public final float position;

    public SeekStateUpdater(ForwardVoicemailViewModel viewModel, float position) {
        super(0);
        this.viewModel = viewModel;
        this.position = position;
    }

    @Override
    public Object invoke() {
        // The state is read when invoke runs, not when this updater is built.
        ForwardVoicemailState.OriginalVmState old = viewModel.getState().getOriginalVm();
        return new ForwardVoicemailState.OriginalVmState(old.getPlaybackInProgress(), old.getPublicVoicemail(),
                old.getVoicemailContent(), position, old.isSeeking());
    }
}
