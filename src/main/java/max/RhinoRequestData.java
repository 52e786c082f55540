/*
 * A value holder for a send callback and two correlator strings, with equality and hashing over
 * all three nullable fields.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
public final class RhinoRequestData implements SettingsCallbacks {
    public SettingsCallbacks.SendCallback kickCallback;
    public String meetingCorrelator;
    public String grCorrelator;

    public RhinoRequestData(SettingsCallbacks.SendCallback callback, String meetingCorrelator, String grCorrelator) {
        this.kickCallback = callback;
        this.meetingCorrelator = meetingCorrelator;
        this.grCorrelator = grCorrelator;
    }

    @Override
    public SettingsCallbacks.SendCallback getSendCallback() {
        return this.kickCallback;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof RhinoRequestData) {
                RhinoRequestData rhinoRequestData = (RhinoRequestData) obj;
                if (Intrinsics.areEqual(this.kickCallback, rhinoRequestData.kickCallback) && Intrinsics.areEqual(this.meetingCorrelator, rhinoRequestData.meetingCorrelator) && Intrinsics.areEqual(this.grCorrelator, rhinoRequestData.grCorrelator)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        SettingsCallbacks.SendCallback sendCallback = this.kickCallback;
        int hashCode = (sendCallback != null ? sendCallback.hashCode() : 0) * 31;
        String meeting = this.meetingCorrelator;
        int hashCode2 = (hashCode + (meeting != null ? meeting.hashCode() : 0)) * 31;
        String str = this.grCorrelator;
        return hashCode2 + (str != null ? str.hashCode() : 0);
    }

    @Override
    public String toString() {
        // The output lists all three fields in declaration order inside "RhinoRequestData(...)".
        StringBuilder builder = CommonUtils.newStringBuilder("RhinoRequestData(kickCallback=");
        builder.append(this.kickCallback);
        builder.append(", meetingCorrelator=");
        builder.append(this.meetingCorrelator);
        builder.append(", grCorrelator=");
        return CommonUtils.appendTwo(builder, this.grCorrelator, ")");
    }
}
