package max;

import androidx.lifecycle.Observer;

import com.cysadex.settings.frontend.CallingModeAdvancedOptionsActivity;

/**
 * Copies the callback numbers and the stored selection onto the advanced options screen, where
 * the callback number picker reads them.
 */
public final class CallbackNumbersObserver implements Observer<CallbackNumbersProvider.CallbackNumbers> {
    public final CallingModeAdvancedOptionsActivity activity;

    public CallbackNumbersObserver(CallingModeAdvancedOptionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(CallbackNumbersProvider.CallbackNumbers numbers) {
        activity.setCallbackNumbers(numbers.getItems());
        activity.setPendingIndex(numbers.getSelectedIndex());
        activity.setLabel(numbers.getSelectedNumber());
        // The "always ask" entry is always last.
        activity.setAskIndex(numbers.getLastIndex());
    }
}
