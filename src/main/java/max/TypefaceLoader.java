/*
 * A Callable that fetches a typeface for a font query and style, stores a successful result in
 * FontFetcher's cache under the given key, and returns the whole fetch result.
 */
package max;

import android.content.Context;
import android.graphics.Typeface;

import java.util.concurrent.Callable;

public class TypefaceLoader implements Callable {
    public final Context appContext;
    public final String cacheKey;
    public final FontQuery fontRequest;
    public final int style;

    public TypefaceLoader(Context context, FontQuery fontRequest, int style, String cacheKey) {
        this.appContext = context;
        this.fontRequest = fontRequest;
        this.style = style;
        this.cacheKey = cacheKey;
    }

    @Override
    public Object call() {
        FontFetcher.Result fontFamilyResult = FontFetcher.fetch(this.appContext, this.fontRequest, this.style);
        Typeface typeface = fontFamilyResult.typeface;
        // A null typeface is not cached, but the result is still returned for the caller to
        // inspect.
        if (typeface != null) {
            FontFetcher.cache.put(this.cacheKey, typeface);
        }
        return fontFamilyResult;
    }
}
