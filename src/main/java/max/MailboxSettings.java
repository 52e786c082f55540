/*
 * Keeps mailbox settings as key-value entries in a store named "Mailbox" plus the active call id.
 * Scalars use the key as given. Arrays are flattened into a key.size count plus indexed keys such
 * as key[0], and phone numbers into key[i].name and key[i].number. Writers and readers must use
 * the same patterns.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
public final class MailboxSettings extends KeyValueStore {

    /**
     * The active call id is read once per instance, so an existing instance keeps its store even
     * if the id changes later.
     */
    public final String prefix = ("Mailbox" + ActiveCallId.get());

    public final boolean getBoolean(String str) {
        Intrinsics.checkNotNullParameter(str, "key");
        return readBoolean(str, false);
    }

    @Override
    public String getStoreName() {
        return this.prefix;
    }

    public final SimplePhoneNumber[] getNumbers() {
        // Reads under the fixed prefix key.numbers. A count of zero or less, including a missing
        // size, returns null rather than an empty array.
        int readInt = readInt("key.numbers.size", 0);
        if (readInt <= 0) {
            return null;
        }
        SimplePhoneNumber[] simplePhoneNumberArr = new SimplePhoneNumber[readInt];
        for (int i = 0; i < readInt; i++) {
            // For i = 1 this reads key.numbers[1].name and key.numbers[1].number.
            String readString = readString("key.numbers[" + i + "].name");
            simplePhoneNumberArr[i] = new SimplePhoneNumber(readString, readString("key.numbers[" + i + "].number"));
        }
        return simplePhoneNumberArr;
    }

    public final boolean[] getBooleanArray(String str) {
        Intrinsics.checkNotNullParameter(str, "key");
        // A stored size of 3 under key flags reads flags[0], flags[1] and flags[2], and any
        // missing entry reads as false.
        int readInt = readInt(str + ".size", 0);
        if (readInt <= 0) {
            return null;
        }
        boolean[] zArr = new boolean[readInt];
        for (int i = 0; i < readInt; i++) {
            zArr[i] = readBoolean(str + '[' + i + ']', false);
        }
        return zArr;
    }

    public final String getString(String str) {
        Intrinsics.checkNotNullParameter(str, "key");
        return readString(str);
    }

    public final SimpleIcmSettings.Profile getEnum(String str) {
        Intrinsics.checkNotNullParameter(str, "key");
        String string = getString(str);
        // A missing value gives null. A stored name that is not a Profile constant makes valueOf
        // throw IllegalArgumentException.
        return string != null ? SimpleIcmSettings.Profile.valueOf(string) : null;
    }

    public final void putString(String str, String str2) {
        Intrinsics.checkNotNullParameter(str, "key");
        putStringAt(str, "", str2);
    }

    public final void putSize(String str, String str2, Integer num) {
        Intrinsics.checkNotNullParameter(str, "keyPrefix");
        Intrinsics.checkNotNullParameter(str2, "mod");
        String str3 = str + str2;
        // A null size removes the key instead of writing a number.
        if (num == null) {
            removeKey(str3);
        } else {
            writeInt(str3, num.intValue());
        }
    }

    public final void putStringAt(String str, String str2, String str3) {
        Intrinsics.checkNotNullParameter(str, "keyPrefix");
        Intrinsics.checkNotNullParameter(str2, "mod");
        writeString(str + str2, str3);
    }

    public final void putBooleanAt(String str, String str2, boolean z) {
        Intrinsics.checkNotNullParameter(str, "keyPrefix");
        Intrinsics.checkNotNullParameter(str2, "mod");
        writeBoolean(str + str2, z);
    }

    public final void putBoolean(String str, boolean z) {
        Intrinsics.checkNotNullParameter(str, "key");
        putBooleanAt(str, "", z);
    }

    public final void putNumbers(String str, SimplePhoneNumber[] simplePhoneNumberArr) {
        Intrinsics.checkNotNullParameter(str, "keyPrefix");
        // A null array writes size 0 and no entries. Entries left from an earlier, longer array
        // are not removed, but readers stop at the stored size, so they are never read.
        int length = simplePhoneNumberArr != null ? simplePhoneNumberArr.length : 0;
        putSize(str, ".size", Integer.valueOf(length));
        for (int i = 0; i < length; i++) {
            String str2 = "[" + i + "].name";
            Intrinsics.checkNotNull(simplePhoneNumberArr);
            putStringAt(str, str2, simplePhoneNumberArr[i].name);
            putStringAt(str, CommonUtils.appendIntString(new StringBuilder().append('['), i, "].number"), simplePhoneNumberArr[i].number);
        }
    }

    public final void putBooleanArray(String str, boolean[] zArr) {
        Intrinsics.checkNotNullParameter(str, "keyPrefix");
        int length = zArr != null ? zArr.length : 0;
        putSize(str, ".size", Integer.valueOf(length));
        for (int i = 0; i < length; i++) {
            Intrinsics.checkNotNull(zArr);
            putBooleanAt(str, "[" + i + "]", zArr[i]);
        }
    }
}
