// Stand-in for the meeting SDK's helper library (us.zoom.androidlib), written from the project's
// callers, with only the members they use: a "please wait" dialog fragment showing one message.
// setCancelable and show(FragmentManager, String) come from DialogFragment.
package us.zoom.androidlib.widget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class WaitingDialog extends DialogFragment {
    private static final String ARG_MESSAGE_RES_ID = "messageResId";

    public WaitingDialog() {
    }

    public static WaitingDialog newInstance(int messageResId) {
        WaitingDialog dialog = new WaitingDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_MESSAGE_RES_ID, messageResId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(requireContext());
        dialog.setIndeterminate(true);
        int messageResId = requireArguments().getInt(ARG_MESSAGE_RES_ID, 0);
        if (messageResId != 0) {
            dialog.setMessage(getString(messageResId));
        }
        return dialog;
    }
}
