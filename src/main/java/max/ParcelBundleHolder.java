/*
 * Parcelable holder of a Bundle, an array of items and a count, written in safe-parcel form as
 * fields 1, 2 and 3; CREATOR supplies the reading side.
 */
package max;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelBundleHolder extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ParcelBundleHolder> CREATOR = new ServiceResponseCreator();
    public Bundle extras;
    public int count;
    public j10[] items;

    public ParcelBundleHolder(Bundle extras, j10[] items, int count) {
        this.extras = extras;
        this.items = items;
        this.count = count;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The returned position is handed to finishObjectHeader at the end, so every field write
        // must happen between the two calls.
        int headerPosition = SafeParcelWriter.beginObjectHeader(parcel, 20293);
        SafeParcelWriter.writeBundle(parcel, 1, this.extras, false);
        SafeParcelWriter.writeTypedArray(parcel, 2, this.items, flags, false);
        int countValue = this.count;
        SafeParcelWriter.W(parcel, 3, 4);
        parcel.writeInt(countValue);
        SafeParcelWriter.finishObjectHeader(parcel, headerPosition);
    }

    public ParcelBundleHolder() {}
}
