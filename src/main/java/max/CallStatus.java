/*
 * Parcelable, comparable snapshot of one call: its id, type, state, number, name, diversion
 * identifier and grCorrelator. equals reuses compareTo, so two statuses are equal exactly when
 * every compared value matches. hashCode returns 0 for all instances, which stays consistent with
 * that equality. Parceling writes and reads the fields in one fixed order and stores the two enums
 * as ordinals. toString passes the name through PrivacyHasher.hashWithSalt instead of printing it.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 通话状态模型类
 */
public final class CallStatus implements Parcelable, Comparable<CallStatus> {
    public static final CallStatus Companion = null;

    public static final TaggedLogger LOG = new TaggedLogger(CallStatus.class);
    public final String callId;
    public final CallType callType;
    public final CallState callState;
    public final String number;
    public final String name;
    public final Identifier diversion;
    public final String grCorrelator;

    /**
     * Rebuilds a status by reading the fields in exactly the order writeToParcel writes them;
     * changing one side without the other misreads every field that follows.
     */
    public static final Creator<CallStatus> CREATOR = new Creator() {

        public Object createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            Object companion = CallStatus.Companion;
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // callId is required, so a null string here fails the not-null check.
            String readString = parcel.readString();
            Intrinsics.checkNotNull((Object) readString);
            Intrinsics.checkNotNullExpressionValue(readString, "parcel.readString()!!");
            // Enums come back by ordinal, so reordering the CallType or CallState constants
            // changes which value a stored ordinal maps to; an ordinal out of range throws
            // ArrayIndexOutOfBoundsException.
            CallType callType = max.CallType.values()[parcel.readInt()];
            max.CallState callState = max.CallState.values()[parcel.readInt()];
            String readString2 = parcel.readString();
            String readString3 = parcel.readString();
            Identifier readSerializable = (Identifier) parcel.readSerializable();
            return new CallStatus(readString, callType, callState, readString2, readString3, readSerializable, parcel.readString());
        }

        public Object[] newArray(int i) {
            return new CallStatus[i];
        }
    };

    /**
     * callId, callType and callState must be non-null; number, name, diversion and grCorrelator
     * may be null.
     */
    public CallStatus(String str, CallType callType, CallState callState, String str2, String str3, Identifier identifier, String str4) {
        Intrinsics.checkNotNullParameter(str, "callId");
        Intrinsics.checkNotNullParameter(callType, "callType");
        Intrinsics.checkNotNullParameter(callState, "callState");
        this.callId = str;
        this.callType = callType;
        this.callState = callState;
        this.number = str2;
        this.name = str3;
        this.diversion = identifier;
        this.grCorrelator = str4;
    }

    /**
     * Orders by callId, state, type, name, number, diversion value, then grCorrelator; the first
     * non-zero result wins. A null name or number sorts before a non-null one.
     */
    @Override
    public int compareTo(CallStatus callStatus) {
        Intrinsics.checkNotNullParameter(callStatus, "other");
        int compareTo = this.callId.compareTo(callStatus.callId);
        if (compareTo == 0) {
            compareTo = this.callState.compareTo(callStatus.callState);
        }
        if (compareTo == 0) {
            compareTo = this.callType.compareTo(callStatus.callType);
        }
        if (compareTo == 0) {
            String str = this.name;
            String str2 = callStatus.name;
            compareTo = str == null ? (str2 == null ? 0 : -1) : (str2 == null ? 1 : str.compareTo(str2));
        }
        if (compareTo == 0) {
            String str3 = this.number;
            String str4 = callStatus.number;
            compareTo = str3 == null ? (str4 == null ? 0 : -1) : (str4 == null ? 1 : str3.compareTo(str4));
        }
        if (compareTo == 0) {
            // Diversions compare by their getValue() strings; a present diversion sorts after an
            // absent one, and two absent ones tie.
            if (this.diversion != null && callStatus.diversion != null) {
                compareTo = this.diversion.getValue().compareTo(callStatus.diversion.getValue());
            } else if (this.diversion != null) {
                compareTo = 1;
            } else if (callStatus.diversion != null) {
                compareTo = -1;
            }
        }
        // Final tie-break on grCorrelator with the same null rule: both null keeps 0, only this
        // one null gives -1, only the other null gives 1, and otherwise string order decides.
        return compareTo == 0 ? (this.grCorrelator == null || callStatus.grCorrelator == null) ? this.grCorrelator != null ? 1 : callStatus.grCorrelator != null ? -1 : compareTo : this.grCorrelator.compareTo(callStatus.grCorrelator) : compareTo;
    }

    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!(object instanceof CallStatus)) {
            return false;
        }
        // Statuses that differ only in grCorrelator, or only in the diversion value, are therefore
        // not equal.
        return compareTo((CallStatus) object) == 0;
    }

    @Override
    public int hashCode() {
        // A constant hash gives equal statuses the same hash without hashing any of the compared
        // fields.
        return 0;
    }

    public String toString() {
        String str;
        Identifier identifier = this.diversion;
        // A missing diversion, or one whose value is null, prints as an empty string.
        if (identifier == null || (str = identifier.getValue()) == null) {
            str = "";
        }
        return CommonUtils.newStringBuilder("Call Status: id: ").append(this.callId).append(", type: ").append(this.callType).append(", state: ").append(this.callState).append(", number: ").append(this.number).append(", name: ").append(PrivacyHasher.hashWithSalt(this.name)).append(", diversion: ").append(str).append(", ").append("grCorrelator: ").append(this.grCorrelator).toString();
    }

    public void writeToParcel(Parcel parcel, int i) {
        Intrinsics.checkNotNullParameter(parcel, "dest");
        parcel.writeString(this.callId);
        // Ordinals are written here to match how CREATOR reads the enums back.
        parcel.writeInt(this.callType.ordinal());
        parcel.writeInt(this.callState.ordinal());
        parcel.writeString(this.number);
        parcel.writeString(this.name);
        parcel.writeSerializable(this.diversion);
        parcel.writeString(this.grCorrelator);
    }

    public int describeContents() {
        return 0;
    }
}
