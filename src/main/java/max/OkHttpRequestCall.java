/*
 * Runs one HTTP request at a time through an OkHttp client and reports whether certificate pinning
 * passed. The call in flight is kept in a volatile field so that another thread can cancel it and
 * shut the client's dispatcher down.
 */
package max;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.koin.core.component.KoinComponent;

import javax.net.ssl.SSLPeerUnverifiedException;

public final class OkHttpRequestCall extends SslPinningStatusReportingRequester implements KoinComponent {
    public final OkHttpClient client;
    public volatile Call call;

    public OkHttpRequestCall(OkHttpClient client, BrandingParams httpInterface) {
        super(httpInterface);
        this.client = client;
    }

    public final Response execute(Request request) {
        try {
            Response response;
            try {
                Call current;
                // The new call is stored before it runs, so cancelAndShutdown can reach it while
                // execute blocks.
                synchronized (this) {
                    this.call = this.client.newCall(request);
                    current = this.call;
                }
                response = current.execute();
                // Success is reported only when execute returns; other exceptions report neither
                // outcome.
                reportPinningSuccess();
            } catch (SSLPeerUnverifiedException ssl) {
                // Only SSLPeerUnverifiedException counts as a pinning failure, and it is still
                // thrown to the caller.
                reportPinningFailure();
                throw ssl;
            } finally {
                this.call = null;
            }
            return response;
        } catch (Throwable thrown) {
            // rethrow never returns, so any throwable leaves unchanged; this throw only lets the
            // method end without a return value.
            throw rethrow(thrown);
        }
    }

    public final void cancelAndShutdown() {
        Call call = this.call;
        if (call != null) {
            call.cancel();
        }
        this.call = null;

        // After shutdown, the dispatcher's executor accepts no new asynchronous work.
        client.dispatcher().executorService().shutdown();
    }

    // Passes checked exceptions on without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
