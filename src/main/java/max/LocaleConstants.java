package max;

import java.util.Locale;

/**
 * This class provides constants that can be used in place of commonly used {@link Locale} objects.
 */
public final class LocaleConstants {

    /**
     * Empty language and country codes make this equal to Locale.ROOT.
     */
    public static final Locale EMPTY_LOCALE = new Locale("", "");
}
