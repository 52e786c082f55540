package max;

import android.app.Activity;

public class SslErrorHandler implements SslPinningChecker.ConnectionSecurityCallback {

    public final MeetingInviteHelper host;

    public final Controller sslCallback;

    /**
     * Every failure calls onStart on sslCallback after the error check, and every success calls
     * onStop.
     */
    @Override
    public void onSslError() {
        Activity activity = this.host.activity;
        if (activity instanceof LifecycleLoggingActivity && ((LifecycleLoggingActivity) activity).resumed) {
        } else {
            MeetingErrorType.ZOOM_SSL_ERROR.showError(activity);
        }
        this.sslCallback.onStart();
    }

    @Override
    public void onSslSuccess() {
        this.sslCallback.onStop();
    }

    public SslErrorHandler(MeetingInviteHelper host, Controller sslCallback) {
        this.host = host;
        this.sslCallback = sslCallback;
    }
}
