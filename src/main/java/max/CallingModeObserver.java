package max;

import androidx.lifecycle.Observer;

import com.cysadex.settings.frontend.LearnMoreCellularActivity;

/**
 * Watches the calling mode while the mobile calling explanation is shown. The screen's text does
 * not depend on the mode, so each update is only logged.
 */
public final class CallingModeObserver implements Observer<CallingModeViewModel.CallingModeAndOutgoingType> {
    private static final TaggedLogger LOG = new TaggedLogger(CallingModeObserver.class);

    public final LearnMoreCellularActivity activity;

    public CallingModeObserver(LearnMoreCellularActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(CallingModeViewModel.CallingModeAndOutgoingType callingModeAndOutgoingType) {
        LOG.info("Calling mode for " + activity.getLocalClassName() + ": " + callingModeAndOutgoingType);
    }
}
