package max;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.lifecycle.Observer;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;
import com.cysadex.settings.frontend.CallingModeActivity;
import com.cysadex.settings.frontend.SettingsView;

/**
 * Shows the title of the chosen call ringtone (a ringtone URI string) on the ringtone row. An
 * empty or unknown ringtone shows the row's hint.
 */
public final class RingtoneUpdater implements Observer<String> {
    public final CallingModeActivity activity;

    public RingtoneUpdater(CallingModeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(String ringtoneUri) {
        String title = null;
        if (ringtoneUri != null && !ringtoneUri.isEmpty()) {
            Ringtone ringtone = RingtoneManager.getRingtone(activity, Uri.parse(ringtoneUri));
            if (ringtone != null) {
                title = ringtone.getTitle(activity);
            }
        }
        SettingsView row = activity.findViewById(R.id.callRingtone);
        row.setValue(title);
    }
}
