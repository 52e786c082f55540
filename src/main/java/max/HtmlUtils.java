package max;

import android.text.Html;
import android.text.Spanned;

/** Turns HTML markup into styled text for TextViews. */
public final class HtmlUtils {
    private HtmlUtils() {
    }

    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }
}
