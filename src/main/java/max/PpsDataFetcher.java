/*
 * Fetches PPSData from the branded PPS server with an HTTP GET. fetch collects query parameters:
 * the directory number, the basic parameters, then either the password or a cached encrypted auth
 * token. It builds the real URL and a redacted copy for logging, sends the request through
 * httpClient, and passes the UTF-8 response body to the caller's PPSRequest parser. A non-200
 * response becomes an HttpResponseException, and every IOException is logged with the redacted URL
 * and rethrown.
 */
package max;

import kotlin.collections.CollectionsKt;

import kotlin.Pair;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.koin.java.KoinJavaComponent;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.io.CloseableKt;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.cysadex.global.App;
import com.cysadex.pjsip.PPSData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public final class PpsDataFetcher implements KoinComponent {
    public static final TaggedLogger LOG;
    public final Context appContext;
    public final BrandingUtils brandingUtils;
    public final OkHttpRequestCall httpClient;

    /**
     * IOException that carries a status code and the server's message. Equality covers both, so
     * two failures with the same code and message compare equal.
     */
    public static final class HttpResponseException extends IOException {
        public final int code;
        public final String message;

        @Override
        public String getMessage() {
            return this.message;
        }

        @Override
        public int hashCode() {
            // Computed as code * 31 + the message hash; for example, code 404 with the message "A"
            // gives 404 * 31 + 65 = 12589.
            int code = this.code;
            final String message = this.getMessage();
            int hashCode;
            if (message != null) {
                hashCode = message.hashCode();
            } else {
                hashCode = 0;
            }
            return code * 31 + hashCode;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append("HttpResponseException(code=");
            sb.append(this.code);
            sb.append(", message=");
            return CommonUtils.appendTwo(sb, this.getMessage(), ")");
        }

        public HttpResponseException(final int code, final String message) {
            super();
            // A null message is rejected, so getMessage on a constructed instance never returns
            // null.
            Intrinsics.checkNotNullParameter(message, "message");
            this.code = code;
            this.message = message;
        }

        @Override
        public boolean equals(final Object o) {
            // The same instance is always equal. Otherwise it is equal only to another
            // HttpResponseException with the same code and message.
            if (this != o) {
                if (o instanceof HttpResponseException) {
                    final HttpResponseException ex = (HttpResponseException) o;
                    if (this.code != ex.code || !Intrinsics.areEqual(this.getMessage(), ex.getMessage())) {
                        return false;
                    }
                } else {
                    return false;
                }
            }
            return true;
        }

    }

    public final PPSData fetch(final PPSRequest handler, final String username, final String password) throws IOException {
        Intrinsics.checkNotNullParameter(handler, "handler");
        Intrinsics.checkNotNullParameter(username, "username");
        // The basic parameters are appended after DirectoryNumber, and the credential is added
        // last, so the query keeps that order.
        final BasicParamsProvider paramsProvider = BasicParamsProvider.INSTANCE;
        final List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("DirectoryNumber", username));
        paramsProvider.addBasicParams(params);
        // Copy of the parameters with credentials redacted, used only for logging
        final List<Pair<String, String>> loggedParams = CollectionsKt.toMutableList(params);
        // A null password means the auth token cached for this username's account is sent as
        // Encrypted. peekAuthToken returns null when no token is cached, and that null becomes the
        // parameter value.
        if (password == null) {
            final AccountManager accountManager = AccountManager.get(this.appContext);
            final String accountType = AccountTypes.ACCOUNT_TYPE;
            final Account account = new Account(username, accountType);
            final String peekAuthToken = accountManager.peekAuthToken(account, accountType);
            params.add(new Pair<String, String>("Encrypted", peekAuthToken));
            // Each credential goes into both lists, with a placeholder in the logged list. The two
            // lists therefore keep the same order and differ only in the credential value.
            loggedParams.add(new Pair<String, String>("Encrypted", "**removed**"));
        } else {
            params.add(new Pair<String, String>("Password", password));
            loggedParams.add(new Pair<String, String>("Password", "**removed**"));
        }
        final HttpUrl url = this.buildUrl(params);
        // loggedUrl is used only in the error log, which keeps credentials out of the logs.
        final HttpUrl loggedUrl = this.buildUrl(loggedParams);
        final Request.Builder builder = new Request.Builder();
        builder.url(url);
        // The User-Agent comes from the DeviceIdentity in Koin's root scope.
        builder.header("User-Agent", ((DeviceIdentity) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(DeviceIdentity.class), null, null)).getUserAgent());
        builder.header("accept", "text/xml");
        builder.method("GET", null);
        final Request request = builder.build();
        try {
            final Response response = this.httpClient.execute(request);
            // Any non-200 response, including other 2xx codes, is closed before throwing. The
            // exception is itself an IOException, so the catch below logs it as well.
            if (response.code() != 200) {
                response.close();
                throw new HttpResponseException(response.code(), response.message());
            }
            final ResponseBody body = response.body();
            // A null body throws NullPointerException, which is not an IOException and so skips
            // the error log.
            Intrinsics.checkNotNull(body);
            final InputStream in = body.byteStream();
            final PPSData data;
            // The nested blocks close the buffered reader, then the stream reader, then the raw
            // stream, whether parsing succeeds or throws. When an error is already in flight,
            // closeFinally attaches any close failure to it as a suppressed exception.
            try {
                final InputStreamReader streamReader = new InputStreamReader(in, "UTF-8");
                try {
                    final BufferedReader reader = new BufferedReader(streamReader);
                    try {
                        PpsDataFetcher.LOG.info("Got PPSData from the server");
                        // Parsing runs inside the try blocks, so a parse failure still closes all
                        // three streams; a parse IOException then reaches the outer catch and is
                        // logged.
                        data = handler.parse(this.appContext, reader, new NetworkConfigReader.AuthConfigReader());
                    } catch (Throwable readError) {
                        CloseableKt.closeFinally(reader, readError);
                        throw readError;
                    }
                    CloseableKt.closeFinally(reader, null);
                } catch (Throwable readerError) {
                    CloseableKt.closeFinally(streamReader, readerError);
                    throw readerError;
                }
                CloseableKt.closeFinally(streamReader, null);
            } catch (Throwable streamError) {
                CloseableKt.closeFinally(in, streamError);
                throw streamError;
            }
            CloseableKt.closeFinally(in, null);
            return data;
        } catch (IOException cause) {
            PpsDataFetcher.LOG.errorWithStack("Failed to GET " + loggedUrl, cause);
            throw cause;
        }
    }

    /**
     * Appends each pair as an encoded query parameter to the branded PPS base URL, in list order.
     * HttpUrl.get throws IllegalArgumentException if the base URL is not a valid http or https
     * URL.
     */
    public final HttpUrl buildUrl(final List<Pair<String, String>> params) {
        Intrinsics.checkNotNullParameter(params, "params");
        final String baseUrl = this.brandingUtils.getPpsUrl();
        Intrinsics.checkNotNullParameter(baseUrl, "$this$toHttpUrl");
        final HttpUrl.Builder builder = HttpUrl.get(baseUrl).newBuilder();
        for (final Pair<String, String> param : params) {
            builder.addQueryParameter(param.getFirst(), param.getSecond());
        }
        return builder.build();
    }

    @Override
    public Koin getKoin() {
        return KoinJavaComponent.getKoin();
    }

    static {
        LOG = new TaggedLogger(PpsDataFetcher.class);
    }

    public PpsDataFetcher(final BrandedInstanceHolder brandedInstanceHolder, final BrandingUtils brandingUtils) {
        Intrinsics.checkNotNullParameter(brandedInstanceHolder, "httpClientBuilder");
        Intrinsics.checkNotNullParameter(brandingUtils, "brandingUtils");
        this.brandingUtils = brandingUtils;
        // The same 60000 value is passed for both numeric arguments of getInstance, together with
        // true.
        final Long connectTimeoutMs = 60000L;
        this.httpClient = brandedInstanceHolder.getInstance(true, connectTimeoutMs, connectTimeoutMs);
        // The application context comes from App rather than from a parameter, so App must already
        // have one when this is constructed.
        this.appContext = App.Companion.getContext();
    }
}
