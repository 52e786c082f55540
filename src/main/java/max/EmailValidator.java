/*
 * Checks a string against Android's EMAIL_ADDRESS pattern.
 */
package max;

import android.util.Patterns;

public final class EmailValidator {

    public static final EmailValidator INSTANCE = null;

    public static final TaggedLogger LOG = new TaggedLogger(EmailValidator.class);

    public static final boolean isValidEmail(String email) {
        // Null or empty input returns false without running the pattern.
        boolean empty = (email == null || email.length() == 0);
        return !empty && (Patterns.EMAIL_ADDRESS.matcher(email).matches());
    }

}
