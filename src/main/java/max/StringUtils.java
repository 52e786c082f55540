package max;

import android.os.Bundle;
import android.widget.EditText;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.text.StringsKt;

/**
 * String helpers shared by the app: the kotlin.text operations in the compiled form the callers use
 * (a trailing int is the default-argument mask, as in Kotlin's $default bridges), builders, log
 * shorthands and the one-way anonymising hash used for analytics ids.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /** The first {@code length} characters (all of them when shorter). */
    public static String truncate(String text, int length) {
        Intrinsics.checkNotNullParameter(text, "<this>");
        return StringsKt.take(text, length);
    }

    public static boolean contains(CharSequence text, CharSequence other, boolean ignoreCase, int defaults) {
        return StringsKt.contains(text, other, (defaults & 2) == 0 && ignoreCase);
    }

    public static boolean startsWith(String text, String prefix, boolean ignoreCase, int defaults) {
        return StringsKt.startsWith(text, prefix, (defaults & 2) == 0 && ignoreCase);
    }

    public static boolean endsWith(String text, String suffix, boolean ignoreCase, int defaults) {
        return StringsKt.endsWith(text, suffix, (defaults & 2) == 0 && ignoreCase);
    }

    public static String replace(String text, String oldValue, String newValue, boolean ignoreCase, int defaults) {
        return StringsKt.replace(text, oldValue, newValue, (defaults & 4) == 0 && ignoreCase);
    }

    public static String substring(CharSequence text, IntRange range) {
        return StringsKt.substring(text, range).toString();
    }

    /** A Bundle of string extras from key, value, key, value. */
    public static Bundle bundleOfPairs(String key1, String value1, String key2, String value2) {
        Bundle bundle = new Bundle();
        bundle.putString(key1, value1);
        bundle.putString(key2, value2);
        return bundle;
    }

    /** The text of a view that must not be null; {@code name} names it in the failure. */
    public static String getCheckedText(EditText editText, String name) {
        Intrinsics.checkNotNullExpressionValue(editText, name);
        return editText.getText().toString();
    }

    /**
     * One-way anonymised form of {@code value}: the lower-case hex SHA-256 of the value (followed by
     * {@code salt} when given), cut to {@code length} characters.
     */
    public static String anonymise(String value, String salt, int length) {
        Intrinsics.checkNotNullParameter(value, "value");
        String input = salt != null ? value + salt : value;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(input.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return StringsKt.take(hex.toString(), length);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** {@link #anonymise} with default-argument mask: bit 1 drops the salt, bit 2 uses 16 characters. */
    public static String mask(String value, String salt, int length, int defaults) {
        if ((defaults & 1) != 0) {
            salt = null;
        }
        if ((defaults & 2) != 0) {
            length = 16;
        }
        return anonymise(value, salt, length);
    }
}
