/*
 * Dialog fragment that creates an AppCompatDialog in the fragment's theme and applies dialog
 * styles to it directly.
 */
package max;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Builds an AppCompatDialog using the fragment's theme.
 */
public class ThemedDialogFragment extends DialogFragment {
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    return new AppCompatDialog(getContext(), getTheme());
  }

  @Override
  public void setupDialog(Dialog dialog, int i) {
    // Styles 1 and 2 request window feature 1, and style 3 adds window flags 24 before doing the
    // same. Other styles change nothing, and dialogs of other types go to DialogFragment.
    if (dialog instanceof AppCompatDialog) {
      AppCompatDialog themedDialog = (AppCompatDialog) dialog;
      if (i != 1 && i != 2) {
        if (i != 3) {
          return;
        }
        dialog.getWindow().addFlags(24);
      }
      themedDialog.supportRequestWindowFeature(1);
      return;
    }
    super.setupDialog(dialog, i);
  }
}
