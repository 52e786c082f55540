/*
 * Sets native voice in CallingModeActivity when a button becomes checked: mode 0 enables it and
 * mode 1 disables it. Unchecking does nothing.
 */
package max;

import android.widget.CompoundButton;

import com.cysadex.settings.frontend.CallingModeActivity;

public final class CallingModeCheckListener implements CompoundButton.OnCheckedChangeListener {
  public final int mode;
  public final Object activity;

  public CallingModeCheckListener(int i, Object obj) {
    this.mode = i;
    this.activity = obj;
  }

  @Override // android.widget.CompoundButton.OnCheckedChangeListener
  public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
    int i = this.mode;
    if (i != 0) {
      if (i != 1) {
        // Any mode other than 0 or 1 throws a NullPointerException.
        throw null;
      } else if (z) {
        CallingModeActivity.setNativeVoiceEnabled((CallingModeActivity) this.activity, false);
      }
    } else if (z) {
      CallingModeActivity.setNativeVoiceEnabled((CallingModeActivity) this.activity, true);
    }
  }
}
