/*
 * Handles a tap in the audio route choice dialog. It turns the tapped item index into a route,
 * logs the choice, sends an analytics event saying whether the speaker was picked, applies the
 * route through the activity's audio route manager and closes the dialog.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import android.content.DialogInterface;

public final class AudioRouteClickListener implements DialogInterface.OnClickListener {
    public final InCallActivity callActivity;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        AudioRoute audioRoute = AudioRoute.SPEAKER;
        AudioRoute audioRoute2 = AudioRoute.EARPIECE;
        Intrinsics.checkNotNullParameter(dialogInterface, "dialog");
        // Index 0 is earpiece, 1 is speaker and 2 is Bluetooth. Any other index, such as -1 or 3,
        // falls back to earpiece.
        if (i == 0) {
            audioRoute = audioRoute2;
        } else if (i == 1) {
            audioRoute = AudioRoute.SPEAKER;
        } else if (i == 2) {
            audioRoute = AudioRoute.BLUETOOTH;
        } else {
            audioRoute = audioRoute2;
        }
        InCallActivity.LOG.logUser("Chose to use audio route: " + audioRoute);
        this.callActivity.getAnalyticsLogger().sendEventWithParams("Call speaker", "Button selected", audioRoute == AudioRoute.SPEAKER, "Call type", this.callActivity.getCallType());
        this.callActivity.getAudioRouteManager().applyAudioRoute(audioRoute);
        dialogInterface.dismiss();
    }

    public AudioRouteClickListener(InCallActivity inCallActivity) {
        this.callActivity = inCallActivity;
    }
}
