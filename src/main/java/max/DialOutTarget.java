/*
 * A value object for a dial-out target: a fixed number and display name, plus a mutable status
 * that starts as IDLE. Equality and the hash code use only the number and the display name, so
 * status changes do not affect them.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
/**
 * Data class to represent a target that we may be dialling out to.
 */
public final class DialOutTarget {

    /**
     * The number being dialled.
     */
    public final String number;
    /**
     * The display name to use.
     */
    public final String displayName;
    /**
     *  Where we are in the process of dialling out to this target.
     */
    public DialOutStatus state;

    /**
     * Both arguments must be non-null and non-empty. An empty number or an empty name throws
     * IllegalArgumentException after the fields have been set.
     */
    public DialOutTarget(String number, String displayName) {
        DialOutStatus status = DialOutStatus.IDLE;
        Intrinsics.checkNotNullParameter(number, "number");
        Intrinsics.checkNotNullParameter(displayName, "displayName");
        this.number = number;
        this.displayName = displayName;
        this.state = status;
        final boolean a;
        final boolean b;
        // Null inputs have already failed in the checks above, so only emptiness is tested here.
        if (number.length() > 0) {
            a = true;
        } else {
            a = false;
        }
        if (a) {
            if (displayName.length() > 0) {
                b = true;
            } else {
                b = false;
            }
            if (b) {
                return;
            }
        }
        throw new IllegalArgumentException("Number and display name must be non-empty".toString());
    }

    @Override
    public boolean equals(Object obj) {
        boolean z = true;
        if (this != obj) {
            DialOutTarget b = (obj instanceof DialOutTarget) ? (DialOutTarget) obj : null;
            z = b != null && Intrinsics.areEqual(number, b.number) && Intrinsics.areEqual(displayName, b.displayName);
        }
        return z;
    }

    @Override
    public int hashCode() {
        int i = 0;
        // Combines the parts as 31 * number.hashCode() + displayName.hashCode(). A null part would
        // count as 0, though the constructor never lets one through.
        int hashCode = (number != null ? number.hashCode() : 0) * 31;
        if (displayName != null) {
            i = displayName.hashCode();
        }
        return hashCode + i;
    }

    @Override
    public String toString() {
        StringBuilder newStringBuilder = CommonUtils.newStringBuilder("DialOut(number=");
        newStringBuilder.append(number);
        newStringBuilder.append(", displayName=");
        // Produces DialOut(number=..., displayName=...), leaving the status out.
        return CommonUtils.appendTwo(newStringBuilder, displayName, ")");
    }
}
