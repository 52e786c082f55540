/*
 * Abstract base that extends zab and implements zae, passing the sign-in callbacks interface name
 * string to the superclass constructor.
 */
package max;

import com.google.android.gms.internal.base.zab;
import com.google.android.gms.signin.internal.zae;

public abstract class SignInCallbacksStub extends zab implements zae {
    public SignInCallbacksStub() {
        super("com.google.android.gms.signin.internal.ISignInCallbacks");
    }
}
