/*
 * Runs a blocking HTTP GET to the requester's URL as a two-argument suspend lambda and returns the
 * response body as text. create makes a fresh instance bound to the given continuation and the
 * same requester. invoke and invokeSuspend each perform the whole request inline, so the result
 * comes back directly: build the request, execute it on the requester's client, log, reject any
 * non-200 status, then read the body. Every throwable, checked or not, leaves through rethrow
 * without being wrapped.
 */
package max;
import okhttp3.Request;
import okhttp3.Response;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import okhttp3.ResponseBody;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.ResultKt;
import java.util.Objects;

@DebugMetadata(c = "com.cysadex.cdap.CdapRequester$get$2", f = "CdapRequester.kt", l = {}, m = "invokeSuspend")
public final class CdapGetCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final CdapRequester requester;

    public CdapGetCoroutine(CdapRequester cdapRequester, Continuation continuation) {
        super(2, continuation);
        this.requester = cdapRequester;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        Intrinsics.checkNotNullParameter(continuation, "completion");
        // Each call builds a new instance, so one lambda object is not shared between
        // continuations.
        CdapGetCoroutine cdapGetCoroutine = new CdapGetCoroutine(this.requester, continuation);
        return (Continuation<Unit>) (Continuation) cdapGetCoroutine;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        try {
            Continuation continuation = (Continuation) obj2;
            Intrinsics.checkNotNullParameter(continuation, "completion");
            CdapRequester requester = this.requester;
            continuation.getContext();
            ResultKt.throwOnFailure(Unit.INSTANCE);
            TaggedLogger log = CdapRequester.LOG;
            Objects.requireNonNull(requester);
            Request.Builder builder = new Request.Builder();
            builder.url(requester.getUrl());
            Request request = builder.build();
            Response response = requester.client.execute(request);
            CdapRequester.LOG.info(CommonUtils.newStringBuilder("Execute returned from ").append(requester.getUrl()).toString());
            // Only status 200 counts as success. Any other code, for example 404, closes the
            // response and throws InvalidInputException naming that code.
            if (response.code() != 200) {
                response.close();
                throw new InvalidInputException(CommonUtils.newStringBuilder("Server returned error response ").append(response.code()).toString());
            }
            ResponseBody body = response.body();
            // A missing body or a null string gives the empty string, so a 200 response never
            // yields null.
            if (body != null) {
                String string = body.string();
                if (string != null) {
                    return string;
                }
            }
            return "";
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
        // A failure carried in the resume value is thrown before any request is made.
        ResultKt.throwOnFailure(obj);
        CdapRequester requester = this.requester;
        TaggedLogger log = CdapRequester.LOG;
        Objects.requireNonNull(requester);
        Request.Builder builder = new Request.Builder();
        builder.url(requester.getUrl());
        Request request = builder.build();
        Response response = requester.client.execute(request);
        CdapRequester.LOG.info(CommonUtils.newStringBuilder("Execute returned from ").append(requester.getUrl()).toString());
        if (response.code() != 200) {
            response.close();
            throw new InvalidInputException(CommonUtils.newStringBuilder("Server returned error response ").append(response.code()).toString());
        }
        ResponseBody body = response.body();
        if (body != null) {
            String string = body.string();
            if (string != null) {
                return string;
            }
        }
        return "";
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    // Rethrows checked exceptions from invoke and invokeSuspend unchanged
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked exception escape without being declared. The
        // RuntimeException return type only exists so callers can write throw rethrow(th).
        throw (T) thrown;
    }
}
