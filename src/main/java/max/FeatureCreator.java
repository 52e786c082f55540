/*
 * Rebuilds a Feature by reading field after field up to the end offset from the object header, so
 * the fields may come in any order.
 */
package max;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Reads a Feature back from the fields Feature.writeToParcel writes: name (1), old version (2), long version (3). */
public final class FeatureCreator implements Parcelable.Creator<Feature> {
    @Override
    public Feature[] newArray(int size) {
        return new Feature[size];
    }

    @Override
    public Feature createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String name = null;
        int oldVersion = 0;
        // Defaults for fields absent from the parcel: no name, old version 0 and long version -1.
        long longVersion = -1L;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                name = SafeParcelReader.createString(parcel, header);
            } else if (fieldId == 2) {
                oldVersion = SafeParcelReader.readInt(parcel, header);
            } else if (fieldId == 3) {
                longVersion = SafeParcelReader.readLong(parcel, header);
            } else {
                // Unknown field ids are skipped by their stored size, so a parcel with extra
                // fields still reads.
                SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        // Throws unless reading stopped exactly at the end offset the header gave.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new Feature(name, oldVersion, longVersion);
    }
}
