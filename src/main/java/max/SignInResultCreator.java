package max;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Reads a ResolveAccountRequest field by field. Fields 1 and 3 are ints, field 2 is an Account and
 * field 4 is a GoogleSignInAccount.
 */
public final class SignInResultCreator implements Parcelable.Creator {
    @Override 
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.L(parcel);
        Account account = null;
        int field1Value = 0;
        int field3Value = 0;
        GoogleSignInAccount googleSignInAccount = null;
        // Fields may come in any order. If an id repeats, the later value wins.
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The field id is the low 16 bits of the header, so header 0x00080002 gives id 2.
            int fieldId = 65535 & header;
            if (fieldId != 1) {
                if (fieldId != 2) {
                    if (fieldId != 3) {
                        if (fieldId != 4) {
                            // Unknown ids are skipped, so extra fields do not break parsing.
                            SafeParcelReader.K(parcel, header);
                        } else {
                            googleSignInAccount = SafeParcelReader.createParcelable(parcel, header, GoogleSignInAccount.CREATOR);
                        }
                    } else {
                        field3Value = SafeParcelReader.G(parcel, header);
                    }
                } else {
                    account = SafeParcelReader.createParcelable(parcel, header, Account.CREATOR);
                }
            } else {
                field1Value = SafeParcelReader.G(parcel, header);
            }
        }
        SafeParcelReader.r(parcel, end);
        // Fields that are absent keep their defaults of 0 or null.
        return new ResolveAccountRequest(field1Value, account, field3Value, googleSignInAccount);
    }

    @Override 
    public final Object[] newArray(int size) {
        return new ResolveAccountRequest[size];
    }
}
