/*
 * Rebuilds a Scope from a SafeParcelable parcel. It reads field 1 as the int version and field 2
 * as the string, skips any other field, and checks with ensureAtEnd that reading stopped at the
 * object's end.
 */
package max;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;

public final class ScopeCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int size) {
        return new Scope[size];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int version = 0;
        String str = null;
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            // The low 16 bits of the header give the field id. The whole header int is passed on
            // to the reader calls.
            int fieldId = 0xffff & readInt;
            if (fieldId == 1) {
                version = SafeParcelReader.readInt(parcel, readInt);
            } else if (fieldId == 2) {
                str = SafeParcelReader.createString(parcel, readInt);
            } else {
                SafeParcelReader.skipUnknownField(parcel, readInt);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // A field missing from the parcel leaves version 0 or a null string.
        return new Scope(version, str);
    }
}
