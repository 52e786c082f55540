package max;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.Arrays;
import java.util.TimeZone;

/**
 * Lists the time zone IDs for the user to pick one. Arguments: "title" and "default_zone_id" (the
 * zone checked when it opens). The pick goes to the hosting activity, which must be a Callback.
 */
public class TimeZonePickerDialog extends DialogFragment {

    /** Receives the picked time zone. */
    public interface Callback {
        void onTimeZoneSelected(TimeZone timeZone);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        final String[] zoneIds = TimeZone.getAvailableIDs();
        int checked = Arrays.asList(zoneIds).indexOf(args.getString("default_zone_id"));
        return new AlertDialog.Builder(requireActivity())
                .setTitle(args.getString("title"))
                .setSingleChoiceItems(zoneIds, checked, (dialog, which) -> {
                    ((Callback) requireActivity()).onTimeZoneSelected(TimeZone.getTimeZone(zoneIds[which]));
                    dismiss();
                })
                .create();
    }
}
