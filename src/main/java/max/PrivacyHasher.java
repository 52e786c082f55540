/*
 * Helpers for logging identifiers: joining strings with commas, and replacing a value with a
 * salted anonymised form once a salt is set.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import java.util.Collection;

public final class PrivacyHasher {
    public static String salt;
    public static final PrivacyHasher INSTANCE = new PrivacyHasher();

    public static final String joinWithComma(Collection<String> plainlist) {
        Intrinsics.checkNotNullParameter(plainlist, "plainlist");
        StringBuilder joined = new StringBuilder();
        for (String s : plainlist) {
            CommonUtils.appendMapped(s, joined, ",");
        }
        String sb = joined.toString();
        Intrinsics.checkNotNullExpressionValue(sb, "list.toString()");
        return sb;
    }

    public static final String hashWithSalt(String str) {
        // Null becomes the text null and an empty string is returned unchanged, so neither is
        // hashed.
        if (str == null || str.length() == 0) {
            if (str == null) {
                str = "null";
            }
        } else {
            CharSequence charSequence = salt;
            // Until the static salt is set to a non-empty value, every non-empty input is replaced
            // by the same fixed marker instead of being hashed.
            if (charSequence == null || charSequence.length() == 0) {
                str = "redacted_as_no_salt";
            } else {
                String currentSalt = salt;
                Intrinsics.checkNotNull(currentSalt);
                // With a salt, the result is anonymise's output for the value, salt and 10,
                // followed by the suffix (hash).
                str = StringUtils.anonymise(str, currentSalt, 10) + "(hash)";
            }
        }
        return str;
    }
}
