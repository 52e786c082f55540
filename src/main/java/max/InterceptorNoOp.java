package max;
import okhttp3.Request;

import kotlin.jvm.internal.Intrinsics;
/** Never supplies a follow-up request. */
public final class InterceptorNoOp implements Interceptor {
    @Override
    public Request intercept(Chain chain, HttpResponse response) {
        Intrinsics.checkNotNullParameter(response, "response");
        // Null means there is no follow-up request.
        return null;
    }
}
