/*
 * Bundles an OkHttpRequestCall and BrandingUtils for loading branding, and creates a coroutine
 * scope on Dispatchers.Default for each instance.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
/**
 * Holds the HTTP client and branding utilities used for loading branding.
 */
public final class HttpBrandingLoader {

    public final static TaggedLogger log = new TaggedLogger(HttpBrandingLoader.class);
    // HTTP client
    public final OkHttpRequestCall httpClient;
    // Branding utilities
    public final BrandingUtils brandingUtils;

    public final CoroutineScope lazyInit;

    public HttpBrandingLoader(final OkHttpRequestCall httpClient,
                              final BrandingUtils brandingUtils) {
        Intrinsics.checkNotNullParameter(httpClient, "httpClient");
        Intrinsics.checkNotNullParameter(brandingUtils, "brandingUtils");

        this.httpClient = httpClient;
        this.brandingUtils = brandingUtils;
        // The scope is tied to no lifecycle, so coroutines launched in it keep running on the
        // shared Default pool until they finish or the scope is cancelled.
        this.lazyInit = CoroutineScopeKt.CoroutineScope(Dispatchers.getDefault());
    }

}
