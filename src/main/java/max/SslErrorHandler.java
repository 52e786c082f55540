/*
 * Reacts to the result of the meeting SSL pinning check. An insecure result may show an SSL error
 * on the host activity and then calls onStart on the controller. A secure result calls onStop.
 */
package max;

import android.app.Activity;

public class SslErrorHandler implements MeetingInterfaceSslPinningChecker.ConnectionSecurityCallback {

    public final MeetingInviteHelper host;

    public final Controller sslCallback;

    @Override
    public void onConnectionInsecure() {
        Activity activity = this.host.activity;
        // The error is shown unless the activity is a resumed LifecycleLoggingActivity. onStart
        // runs in both cases.
        if (activity instanceof LifecycleLoggingActivity && ((LifecycleLoggingActivity) activity).getResumed()) {
        } else {
            MeetingErrorType.ZOOM_SSL_ERROR.showError(activity);
        }
        this.sslCallback.onStart();
    }

    @Override
    public void onConnectionSecure() {
        this.sslCallback.onStop();
    }

    public SslErrorHandler(MeetingInviteHelper host, Controller sslCallback) {
        this.host = host;
        this.sslCallback = sslCallback;
    }
}
