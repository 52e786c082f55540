/*
 * Turns the three keyguard dismissal outcomes into two callbacks: success runs onSuccess, while
 * both cancellation and error run onFailure, so the caller cannot tell those two apart.
 */
package max;

import kotlin.jvm.functions.Function0;
import android.app.KeyguardManager;

public final class KeyguardDismissListener extends KeyguardManager.KeyguardDismissCallback {
    public final Function0 onFailure;
    public final Function0 onSuccess;

    public KeyguardDismissListener(Function0 onFailure, Function0 onSuccess) {
        this.onFailure = onFailure;
        this.onSuccess = onSuccess;
    }

    @Override
    public void onDismissCancelled() {
        onFailure.invoke();
    }

    @Override
    public void onDismissError() {
        onFailure.invoke();
    }

    @Override
    public void onDismissSucceeded() {
        onSuccess.invoke();
    }
}
