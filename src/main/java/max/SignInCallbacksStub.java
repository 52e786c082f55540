package max;

public abstract class SignInCallbacksStub extends RemoteServiceStub implements SignInCallbacks {
    public SignInCallbacksStub() {
        // Interface descriptor sent with binder calls. It must match the name the remote side
        // checks.
        super("com.google.android.gms.signin.internal.ISignInCallbacks");
    }
}
