/*
 * Value holder for meeting-scheduling options, a nullable video flag and a nullable callback,
 * whose equality, hash and text form all use both fields.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
public final class ScheduleMeetingData {
    public CallbackListener callback;
    public Boolean enableParticipantVideo;

    public ScheduleMeetingData() {
        // Passes mask 3, which sets both mask bits, 1 and 2.
        this(null, null, 3);
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ScheduleMeetingData) {
                ScheduleMeetingData scheduleMeetingData = (ScheduleMeetingData) other;
                // areEqual is null-safe, so two instances that both have null fields are equal.
                if (Intrinsics.areEqual(this.enableParticipantVideo, scheduleMeetingData.enableParticipantVideo) && Intrinsics.areEqual(this.callback, scheduleMeetingData.callback)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        Boolean video = this.enableParticipantVideo;
        // Example: with a TRUE flag (hash 1231) and a null callback the hash is 1231 × 31 = 38161;
        // with both fields null it is 0.
        int videoHash = (video != null ? video.hashCode() : 0) * 31;
        CallbackListener upliftCallback = this.callback;
        return videoHash + (upliftCallback != null ? upliftCallback.hashCode() : 0);
    }

    @Override
    public String toString() {
        StringBuilder sbNewStringBuilder = CommonUtils.newStringBuilder("ScheduleMeetingData(enableParticipantVideo=");
        sbNewStringBuilder.append(this.enableParticipantVideo);
        sbNewStringBuilder.append(", callback=");
        sbNewStringBuilder.append(this.callback);
        sbNewStringBuilder.append(")");
        return sbNewStringBuilder.toString();
    }

    public ScheduleMeetingData(Boolean enableParticipantVideo, UpliftCallback callback, int mask) {
        int videoDefault = mask & 1;
        int callbackDefault = mask & 2;
        // Both fields become null whatever arguments are passed, so every new instance starts with
        // empty options.
        this.enableParticipantVideo = null;
        this.callback = null;
    }
}
