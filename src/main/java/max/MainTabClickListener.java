/*
 * Logs out through the activity's mainTabHelper when clicked.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import android.view.View;

import com.cysadex.login.changepassword.ChangeExpiredPasswordActivity;

public final class MainTabClickListener implements View.OnClickListener {
    public final ChangeExpiredPasswordActivity accept;

    public MainTabClickListener(ChangeExpiredPasswordActivity changeExpiredPasswordActivity) {
        this.accept = changeExpiredPasswordActivity;
    }

    @Override
    public final void onClick(View view) {
        MainTabHelper mainTabHelper = this.accept.mainTabHelper;
        // If mainTabHelper has not been assigned yet, a click throws Kotlin's
        // uninitialized-property exception naming it; the following throw null is not reached.
        if (mainTabHelper != null) {
            mainTabHelper.logout();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mainTabHelper");
            throw null;
        }
    }
}
