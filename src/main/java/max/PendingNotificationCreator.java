/*
 * Rebuilds a ConnectionResult from a parcel by reading tagged fields until the end position. Ids 1
 * and 2 are ints, 3 is a PendingIntent and 4 is a string; any other id is skipped rather than
 * failing.
 */
package max;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

public final class PendingNotificationCreator implements Parcelable.Creator {
    @Override 
    public final Object createFromParcel(Parcel parcel) {
        // end is the parcel position that the loop below reads up to.
        int end = SafeParcelReader.L(parcel);
        PendingIntent pendingIntent = null;
        int field1Value = 0;
        int field2Value = 0;
        String str = null;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The low 16 bits of each header pick the field, and the full header is passed to the
            // reader. Example: low bits equal to 3 read the PendingIntent.
            int fieldId = 65535 & header;
            if (fieldId != 1) {
                if (fieldId != 2) {
                    if (fieldId != 3) {
                        if (fieldId != 4) {
                            SafeParcelReader.K(parcel, header);
                        } else {
                            str = SafeParcelReader.l(parcel, header);
                        }
                    } else {
                        pendingIntent = SafeParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR);
                    }
                } else {
                    field2Value = SafeParcelReader.G(parcel, header);
                }
            } else {
                field1Value = SafeParcelReader.G(parcel, header);
            }
        }
        SafeParcelReader.r(parcel, end);
        // Fields that are absent from the parcel reach the constructor as 0 or null.
        return new ConnectionResult(field1Value, field2Value, pendingIntent, str);
    }

    @Override 
    public final Object[] newArray(int size) {
        // Returns an array of nulls of the requested size.
        return new ConnectionResult[size];
    }
}
