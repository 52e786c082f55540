package max;

import android.graphics.Typeface;
import android.widget.TextView;

import java.io.File;

/**
 * Attribute ids of a styleable.
 */
public final class ThemeAttrs {

    /**
     * Kept in ascending order, as Android styleable arrays are. A position here is that
     * attribute's index.
     */
    public static final int[] attributeIds =
    {
        2130969435,
        2130969436,
        2130969437,
        2130969438,
        2130969439,
        2130969440,
        2130969441,
        2130969442,
        2130969443,
        2130969444,
        2130969445,
        2130969446,
        2130969447
    };

    /** True when the file or directory is not there (missing, or never created). */
    public static boolean isUnusable(File file) {
        return !file.exists();
    }

    /** A list divider's title is set in bold. */
    public static void styleDividerText(TextView textView) {
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
    }
}
