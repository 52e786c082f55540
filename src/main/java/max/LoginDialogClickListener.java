/*
 * Handles two buttons of the login failed dialog. Each hides the soft keyboard, opens the url with
 * a VIEW intent and removes dialog 1. Kind 0 is the upgrade button and also sends a "Login upgrade
 * clicked" analytics event; kind 1 is the details button.
 */
package max;

import org.koin.java.KoinJavaComponent;
import kotlin.jvm.internal.Reflection;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.cysadex.login.frontend.LoginActivity;

import java.util.Objects;

public final class LoginDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object owner;
    /**
     * Held as Object and cast to String at click time, so any other type fails with a
     * ClassCastException only when the button is pressed.
     */
    public final Object url;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int kind = this.kind;
        // Only kinds 0 and 1 are handled; any other kind reaches throw null.
        if (kind != 0) {
            if (kind == 1) {
                LoginActivity.logger.logUser("Clicked on Details button");
                ((LoginActivity) this.owner).getWindow().setSoftInputMode(2);
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse((String) this.url));
                ((LoginActivity) this.owner).startActivity(intent);
                LoginActivity.logger.logUser("Dismissed 'Login Failed' dialog via details button");
                ((LoginActivity) this.owner).removeDialog(1);
                return;
            }
            throw null;
        }
        LoginActivity.logger.logUser("Clicked upgrade button");
        ((LoginActivity) this.owner).getWindow().setSoftInputMode(2);
        Intent intent2 = new Intent("android.intent.action.VIEW");
        intent2.setData(Uri.parse((String) this.url));
        ((LoginActivity) this.owner).startActivity(intent2);
        LoginActivity.logger.logUser("Dismissed 'Login Failed' dialog");
        ((LoginActivity) this.owner).removeDialog(1);
        Objects.requireNonNull((LoginActivity) this.owner);
        ((AnalyticsTracker) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(AnalyticsTracker.class), null, null)).sendEvent("Login upgrade clicked");
    }

    /**
     * owner must be a LoginActivity for either kind.
     */
    public LoginDialogClickListener(int kind, Object obj, Object obj2) {
        this.kind = kind;
        this.owner = obj;
        this.url = obj2;
    }
}
