/*
 * Observer that, on every change, calls CallingModeActivity.updateCallerIdSetting for the held
 * activity and ignores the emitted value.
 */
package max;

import androidx.lifecycle.Observer;

import com.cysadex.settings.frontend.CallingModeActivity;

public final class CallingModeListener<T> implements Observer {
    public final CallingModeActivity activity;

    public CallingModeListener(
            CallingModeActivity callingModeActivity) {
        this.activity = callingModeActivity;
    }

    @Override
    public void onChanged(Object value) {
        CallingModeActivity.updateCallerIdSetting(activity);
    }
}
