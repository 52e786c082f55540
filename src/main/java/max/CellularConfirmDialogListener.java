/*
 * Handles OK on the cellular calling confirmation dialog during business SIM setup. It saves the
 * given identity as the mobile number, records whether the SIM counts as autodetected, clears a
 * stored overlay flag and then tells the activity to apply cellular calling.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import android.content.DialogInterface;

import com.cysadex.login.frontend.ConfigureBusinessSimActivity;

import java.util.Objects;

public final class CellularConfirmDialogListener implements DialogInterface.OnClickListener {
    public final ConfigureBusinessSimActivity activity;
    public final String identity;

    public CellularConfirmDialogListener(ConfigureBusinessSimActivity configureBusinessSimActivity, String str) {
        this.activity = configureBusinessSimActivity;
        this.identity = str;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ConfigureBusinessSimActivity.log.logUser("Clicked 'OK' on the use cellular calling confirmation dialog.");
        BusinessSimViewModel viewModel = this.activity.getViewModel();
        String str = this.identity;
        Objects.requireNonNull(viewModel);
        Intrinsics.checkNotNullParameter(str, "additionalIdentity");
        AccountTypes.putString("mobilenumber", str);
        // True only when the view model holds fewer than two identities: 1 identity stores true, 2
        // store false.
        AccountTypes.putBoolean("autodetectedBusinessSim", viewModel.getIdentities().size() < 2);
        Objects.requireNonNull(this.activity.getViewModel());
        AccountTypes.putBoolean("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.OverlayPermDisp", false);
        this.activity.applyCellularCallingChoice(true);
    }
}
