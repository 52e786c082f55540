// Stand-in for the meeting SDK (package us.zoom.sdk), written from the project's callers, with only
// the members they use: the loudspeaker switch of the current meeting's audio.
package us.zoom.sdk;

import android.content.Context;
import android.media.AudioManager;

public class InMeetingAudioController {
    private final ZoomSDK sdk;
    private boolean loudSpeaker;

    InMeetingAudioController(ZoomSDK sdk) {
        this.sdk = sdk;
    }

    /** Routes the meeting audio to the loudspeaker (true) or the earpiece (false). */
    public void setLoudSpeakerStatus(boolean on) {
        synchronized (this) {
            loudSpeaker = on;
        }
        Context context = sdk.appContext();
        if (context != null) {
            AudioManager audioManager = context.getSystemService(AudioManager.class);
            if (audioManager != null) {
                audioManager.setSpeakerphoneOn(on);
            }
        }
    }
}
