/*
 * Rebuilds a GoogleSignInAccount from a parcel written in safe-parcel form. After the object
 * header gives the position where this object ends, fields are read until that position. Each
 * field is prefixed by an int whose low 16 bits give its id. The collected values then go to the
 * account constructor. Any field not present keeps its default of null or 0.
 */
package max;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;

public final class GoogleSignInAccountCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // end is the parcel position where this object's data stops.
        int end = SafeParcelReader.validateObjectHeader(parcel);

        int versionCode = 0;
        String id = null;
        String tokenId = null;
        String email = null;
        String displayName = null;
        Uri photoUrl = null;
        String serverAuthCode = null;
        String idToken = null;
        ArrayList<Scope> grantedScopes = null;
        String familyName = null;
        long expirationTimeSecs = 0;
        String givenName = null;

        while (parcel.dataPosition() < end) {
            // The field id sits in the low 16 bits of this header. The full header is passed to
            // each reader helper.
            int readInt = parcel.readInt();

            // For example, a header whose low 16 bits are 4 selects email.
            switch (0xffff & readInt) {
                case 1:
                    versionCode = SafeParcelReader.readInt(parcel, readInt);
                    break;
                case 2:
                    id = SafeParcelReader.createString(parcel, readInt);
                    break;
                case 3:
                    tokenId = SafeParcelReader.createString(parcel, readInt);
                    break;
                case 4:
                    email = SafeParcelReader.createString(parcel, readInt);
                    break;
                case 5:
                    displayName = SafeParcelReader.createString(parcel, readInt);
                    break;
                case 6:
                    photoUrl = SafeParcelReader.createParcelable(parcel, readInt, Uri.CREATOR);
                    break;
                case 7:
                    serverAuthCode = SafeParcelReader.createString(parcel, readInt);
                    break;
                case 8:
                    expirationTimeSecs = SafeParcelReader.readLong(parcel, readInt);
                    break;
                case 9:
                    idToken = SafeParcelReader.createString(parcel, readInt);
                    break;
                case 10:
                    grantedScopes = SafeParcelReader.createTypedList(parcel, readInt, Scope.CREATOR);
                    break;
                case 11:
                    familyName = SafeParcelReader.createString(parcel, readInt);
                    break;
                case 12:
                    givenName = SafeParcelReader.createString(parcel, readInt);
                    break;
                default:
                    // Unknown ids are skipped rather than stopping the read.
                    SafeParcelReader.skipUnknownField(parcel, readInt);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // The arguments follow field id order, from 1 to 12.
        return new GoogleSignInAccount(versionCode, id, tokenId, email, displayName, photoUrl, serverAuthCode, expirationTimeSecs, idToken, grantedScopes, familyName, givenName);
    }

    @Override
    public final Object[] newArray(int size) {
        // An array for the Parcelable framework; its entries start as null.
        return new GoogleSignInAccount[size];
    }
}
