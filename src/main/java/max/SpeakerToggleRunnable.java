/*
 * Runnable that switches the video call activity back to its original route, but only while the
 * current route is the speaker; any other route is left unchanged.
 */
package max;

import com.cysadex.call.frontend.InVideoCallActivity;

public final class SpeakerToggleRunnable implements Runnable {
    public final InVideoCallActivity activity;

    public SpeakerToggleRunnable(InVideoCallActivity inVideoCallActivity) {
        this.activity = inVideoCallActivity;
    }

    @Override
    public final void run() {
        if (this.activity.getAudioRouteManager().currentRoute == AudioRoute.SPEAKER) {
            this.activity.getAudioRouteManager().applyAudioRoute(this.activity.originalRoute);
        }
    }
}
