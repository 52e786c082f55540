/*
 * OkHttp authenticator that returns null for every challenge. OkHttp therefore makes no retry and
 * hands the 401 or 407 response back to the caller.
 */
package max;
import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import kotlin.jvm.internal.Intrinsics;
/** Never supplies a follow-up request. */
public final class InterceptorNoOp implements Authenticator {
    @Override
    public Request authenticate(Route route, Response response) {
        // Only response is required to be non-null; route is unchecked.
        Intrinsics.checkNotNullParameter(response, "response");
        return null;
    }
}
