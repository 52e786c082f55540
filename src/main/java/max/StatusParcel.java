/*
 * Parcelable that carries a request code, an h10 detail and an optional t30 payload; the i60
 * instance serves as its CREATOR. The no-argument form fixes the request code at 1, the payload at
 * null and the detail at an h10 built from 8 and null.
 */
package max;

import android.os.Parcel;
import android.os.Parcelable;

public final class StatusParcel extends v30 {
    public static final Parcelable.Creator<StatusParcel> CREATOR;

    public final int requestCode;
    public final h10 statusDetail;
    public final t30 payload;

    static {
        CREATOR = new i60();
    }

    public StatusParcel() {
        super();
        this.statusDetail = new h10(8, null);
        this.requestCode = 1;
        this.payload = null;
    }

    public StatusParcel(final int requestCode, final h10 statusDetail, final t30 payload) {
        this.requestCode = requestCode;
        this.statusDetail = statusDetail;
        this.payload = payload;
    }

    @Override
    public final void writeToParcel(final Parcel parcel, final int n) {
        final int beginObjectHeader = ov.S(parcel, 20293);
        final int requestCode = this.requestCode;
        // The request code is written directly after the W call with tags 1 and 4, ahead of the
        // tagged detail and payload; changing the order of these writes changes the parcel layout.
        ov.W(parcel, 1, 4);
        parcel.writeInt(requestCode);
        ov.O(parcel, 2, this.statusDetail, n, false);
        ov.O(parcel, 3, this.payload, n, false);
        ov.X(parcel, beginObjectHeader);
    }
}
