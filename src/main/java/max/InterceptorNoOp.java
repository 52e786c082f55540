package max;

/** Never supplies a follow-up request. */
public final class InterceptorNoOp implements Interceptor {
    @Override
    public Request intercept(Chain chain, HttpResponse response) {
        Intrinsics.checkNotNullParameter(response, "response");
        // Null means there is no follow-up request.
        return null;
    }
}
