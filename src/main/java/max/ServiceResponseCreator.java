/*
 * Rebuilds a ServiceResponse from a SafeParcelable parcel. Field 1 is a Bundle, field 2 a typed
 * Feature array and field 3 an int; any other field is skipped, and ensureAtEnd checks the final
 * position.
 */
package max;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class ServiceResponseCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int size) {
        return new ServiceResponse[size];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        Bundle bundle = null;
        int intValue = 0;
        Feature[] featureArr = null;
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            int fieldId = 0xffff & readInt;
            if (fieldId == 1) {
                bundle = SafeParcelReader.createBundle(parcel, readInt);
            } else if (fieldId == 2) {
                featureArr = SafeParcelReader.createTypedArray(parcel, readInt, Feature.CREATOR);
            } else if (fieldId != 3) {
                SafeParcelReader.skipUnknownField(parcel, readInt);
            } else {
                intValue = SafeParcelReader.readInt(parcel, readInt);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // A field missing from the parcel leaves a null bundle, a null array or 0.
        return new ServiceResponse(bundle, featureArr, intValue);
    }
}
