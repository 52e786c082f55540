/*
 * Coroutine body that treats a meeting server URL as secure if a single HTTP request to it
 * finishes without an IOException. invoke and create each build a fresh instance over the same
 * checker and URL holder, and invokeSuspend does the work, returning Boolean TRUE or FALSE. The
 * URL holder is shared and may be rewritten here with an https prefix, so callers see the changed
 * value afterwards.
 */
package max;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import okhttp3.Request;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.ResultKt;
import java.io.IOException;

@DebugMetadata(c = "com.cysadex.meeting.MeetingInterfaceSslPinningChecker$isConnectionSecure$2", f = "MeetingInterfaceSslPinningChecker.kt", l = {}, m = "invokeSuspend")
public final class MeetingSslPinningCheck extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MeetingInterfaceSslPinningChecker checker;
    public final ValueHolder url;

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Continuation continuation = (Continuation) obj2;
        Intrinsics.checkNotNullParameter(continuation, "completion");
        return new MeetingSslPinningCheck(this.checker, this.url, continuation).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows any failure passed in on resume before doing any work.
        ResultKt.throwOnFailure(obj);
        // An empty URL skips the request and returns FALSE.
        if (((String) this.url.value).length() > 0) {
            try {
                // Lets the catch below take the IOException that the HTTP call may throw.
                if (false) {
                    throw (IOException) null;
                }
                if (!StringUtils.startsWith((String) this.url.value, "https://", false, 2) &&
                        !StringUtils.startsWith((String) this.url.value, "http://", false, 2)) {
                    this.url.value = "https://" + ((String) this.url.value);
                }
                Request.Builder builder = new Request.Builder();
                builder.url((String) this.url.value);
                Request request = builder.build();
                // The response is not inspected; reaching the next line is what counts as success.
                this.checker.httpClient.execute(request);
                MeetingInterfaceSslPinningChecker.LOG.info("Request succeeded. Treat " + ((String) this.url.value) + " as secure.");
                return Boolean.TRUE;
            } catch (IOException e) {
                MeetingInterfaceSslPinningChecker.LOG.error(CommonUtils.newStringBuilder("Error checking Meeting server '")
                        .append((String) this.url.value).append("' ").append(e).toString());
            }
        }
        return Boolean.FALSE;
    }

    public MeetingSslPinningCheck(MeetingInterfaceSslPinningChecker meetingInterfaceSslPinningChecker,
                                  ValueHolder valueHolder, Continuation continuation) {
        super(2, continuation);
        this.checker = meetingInterfaceSslPinningChecker;
        this.url = valueHolder;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        Intrinsics.checkNotNullParameter(continuation, "completion");
        return (Continuation<Unit>) (Continuation) new MeetingSslPinningCheck(this.checker, this.url, continuation);
    }
}
