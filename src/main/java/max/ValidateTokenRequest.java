/*
 * Callback for a token validation request: success is only logged, an error left unhandled is
 * raised as a ValidationException, and shouldRetry always answers false.
 */
package max;

import okhttp3.Response;

import kotlin.jvm.internal.Intrinsics;
public final class ValidateTokenRequest extends ResponseCallback {

    public static final TaggedLogger log = new TaggedLogger(ValidateTokenRequest.class);

    public ValidateTokenRequest(CommPortalConnection commPortalSession) {
        super(commPortalSession, null);
        Intrinsics.checkNotNullParameter(commPortalSession, "commPortalSession");
    }

    @Override
    public void handleResponse(Response response) {
        Intrinsics.checkNotNullParameter(response, "response");
        log.info("validateToken OK");
    }

    @Override
    public void handleError(Response response) {
        try {
            Intrinsics.checkNotNullParameter(response, "response");
            // handleErrorResponse may mark the error as handled; only otherwise is the validation
            // failure thrown.
            handleErrorResponse(response);
            if (!errorHandled) {
                log.info("validateToken failed");
                throw new ValidationException("validateToken failed");
            }
        } catch (Throwable thrown) {
            // Rethrows whatever was caught unchanged, checked exceptions included, though the
            // method declares none.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public boolean shouldRetry() {
        return false;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased at run time, so the cast does nothing and the original throwable is thrown
        // as is.
        throw (T) thrown;
    }
}
