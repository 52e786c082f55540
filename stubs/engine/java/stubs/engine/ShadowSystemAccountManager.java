package stubs.engine;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import java.util.concurrent.TimeUnit;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

/**
 * Stand-in for the system's account manager service in the part Robolectric leaves out: adding an
 * account, asking for an auth token and confirming credentials go to the app's own authenticator
 * service (the one answering android.accounts.AccountAuthenticator), and the login screen it hands
 * back is started from the calling activity, as Android does; the caller's callback gets the
 * result the login screen sends through its AccountAuthenticatorResponse. Everything else is
 * Robolectric's.
 */
@Implements(AccountManager.class)
public class ShadowSystemAccountManager extends ShadowAccountManager {

    @Implementation
    @Override
    protected AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType,
            String[] requiredFeatures, Bundle options, Activity activity,
            AccountManagerCallback<Bundle> callback, Handler handler) {
        IAccountAuthenticator authenticator = authenticator();
        if (authenticator == null) {
            return super.addAccount(accountType, authTokenType, requiredFeatures, options, activity, callback, handler);
        }
        return ask(activity, callback, handler, result -> authenticator.addAccount(result, accountType, authTokenType,
                requiredFeatures, options != null ? options : new Bundle()));
    }

    @Implementation
    @Override
    protected AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
            Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        IAccountAuthenticator authenticator = authenticator();
        if (authenticator == null) {
            return super.getAuthToken(account, authTokenType, options, activity, callback, handler);
        }
        return ask(activity, callback, handler, result -> authenticator.getAuthToken(result, account, authTokenType,
                options != null ? options : new Bundle()));
    }

    @Implementation
    @Override
    protected AccountManagerFuture<Bundle> confirmCredentials(Account account, Bundle options, Activity activity,
            AccountManagerCallback<Bundle> callback, Handler handler) {
        IAccountAuthenticator authenticator = authenticator();
        if (authenticator == null) {
            return super.confirmCredentials(account, options, activity, callback, handler);
        }
        return ask(activity, callback, handler, result -> authenticator.confirmCredentials(result, account, options));
    }

    /** One request to the app's authenticator, which answers through the given response. */
    private interface Request {
        void send(Result result) throws RemoteException;
    }

    /** Sends the request; the returned future is the response the authenticator answers. */
    private static AccountManagerFuture<Bundle> ask(Activity activity, AccountManagerCallback<Bundle> callback,
            Handler handler, Request request) {
        Result result = new Result(activity, callback, handler);
        try {
            request.send(result);
        } catch (RemoteException e) {
            result.onError(AccountManager.ERROR_CODE_REMOTE_EXCEPTION, e.toString());
        }
        return result;
    }

    /** The app's own authenticator, bound as the system binds it; null when the app has none. */
    private static IAccountAuthenticator authenticator() {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveService(bind, 0);
        if (info == null) {
            return null;
        }
        try {
            Service service = Robolectric.buildService(Class.forName(info.serviceInfo.name).asSubclass(Service.class), bind)
                    .create().get();
            // The system holds this permission; the authenticator checks its caller for it.
            Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
            return IAccountAuthenticator.Stub.asInterface(service.onBind(bind));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The authenticator's response and the caller's future in one. */
    private static final class Result extends IAccountAuthenticatorResponse.Stub implements AccountManagerFuture<Bundle> {
        private final Activity activity;
        private final AccountManagerCallback<Bundle> callback;
        private final Handler handler;
        private Bundle bundle;
        private Exception error;
        private boolean done;

        Result(Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
            this.activity = activity;
            this.callback = callback;
            this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
        }

        @Override
        public void onResult(Bundle value) {
            Intent intent = value != null ? value.getParcelable(AccountManager.KEY_INTENT) : null;
            if (intent != null && activity != null) {
                activity.startActivity(intent);
            } else {
                finish(value, null);
            }
        }

        @Override
        public void onRequestContinued() {
        }

        @Override
        public void onError(int code, String message) {
            finish(null, code == AccountManager.ERROR_CODE_CANCELED
                    ? new OperationCanceledException(message) : new AuthenticatorException(message));
        }

        private synchronized void finish(Bundle value, Exception exception) {
            if (done) {
                return;
            }
            bundle = value;
            error = exception;
            done = true;
            if (callback != null) {
                handler.post(() -> callback.run(this));
            }
        }

        @Override
        public synchronized Bundle getResult() throws OperationCanceledException, AuthenticatorException {
            if (error instanceof OperationCanceledException) {
                throw (OperationCanceledException) error;
            }
            if (error != null) {
                throw (AuthenticatorException) error;
            }
            if (!done) {
                // Unlike AccountManager's own futures, which block until the authenticator
                // answers, this one throws AuthenticatorException if asked before a result has
                // come, so a test must first let the main looper and any login screen run.
                throw new AuthenticatorException("no result yet");
            }
            return bundle;
        }

        @Override
        public Bundle getResult(long timeout, TimeUnit unit) throws OperationCanceledException, AuthenticatorException {
            // The timeout is ignored and this returns or throws at once, whereas AccountManager's
            // future waits up to the timeout for the answer.
            return getResult();
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            // This future can't be cancelled and the call always answers false, whereas
            // AccountManager's own future can be cancelled while it is still waiting.
            return false;
        }

        @Override
        public synchronized boolean isCancelled() {
            return error instanceof OperationCanceledException;
        }

        @Override
        public synchronized boolean isDone() {
            return done;
        }
    }
}
