/*
 * Dialog cancel-button listener, shared as one stateless INSTANCE, that only records the user's
 * cancel click in the configure activity's log.
 */
package max;

import android.content.DialogInterface;

import com.cysadex.login.frontend.ConfigureBusinessSimActivity;

public final class CancelClickListener implements DialogInterface.OnClickListener {
    public static final CancelClickListener INSTANCE = new CancelClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ConfigureBusinessSimActivity.log.logUser("Clicked 'Cancel' on choose matching additional identity dialog");
    }
}
