/*
 * Sends HTTP requests for one mailbox session to a portal server. Each request is an OkHttp
 * request passed to a ResponseCallback subclass, and once its send returns the caller reads result
 * fields such as token, callId or result. Settings, the directory-number store and the session
 * store come lazily from the Koin root scope. The session id is the session store's cachedVersion,
 * which logout sets to null. Most session calls build a URL inside a synchronized block through
 * getSessionBaseUrl, then a GET through buildGetRequest; both raise SessionExpiredException when
 * no session id is held. Service indications are grouped by protocol version before being
 * requested, and posted bodies pass through postVersionedBody into postServiceIndicationBody.
 */
package max;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.koin.java.KoinJavaComponent;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import kotlin.jvm.internal.Reflection;
import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import android.database.Cursor;

import java.io.IOException;
import java.io.InputStream;
import android.net.Uri;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Represents an interaction session with CPS.
 */
public final class CommPortalConnection implements KoinComponent {
    public final AppContext context;
    public final Mailbox mailbox;
    public boolean ready;
    /**
     * Not final: getBaseUrl reads it each time a URL is built, so a new value applies to later
     * requests, including later login retries.
     */
    public String host;
    public final String customisation;
    public final String mailboxNumber;
    public final String version;

    /**
     * The three Lazy fields use SYNCHRONIZED mode, so each dependency is fetched from Koin once,
     * on the first getValue, even when several threads ask at once.
     */
    public final Lazy settingsLazy;
    public final Lazy directoryNumberLazy;
    public final Lazy sessionStoreLazy;
    public String userAgent;
    /**
     * Parsed once from the settings' SI version; sendServiceIndications also accepts a request
     * version equal to this when the server's version is unknown or lower.
     */
    public final ProtocolVersion protocolVersion;

    /**
     * Guarded by its own monitor, as in removeOwner, not by this connection's lock.
     */
    public final List<MailboxThread> owners;

    public static final TaggedLogger LOGGER = new TaggedLogger(CommPortalConnection.class);
    /**
     * Empty when the customisation is empty, otherwise a leading slash plus it; getBaseUrl places
     * it straight after the host.
     */
    public final String customisationPath;
    public final String loginPath;
    /**
     * Stays null until the first getBaseUrl, which then caches the settings value for the life of
     * this connection.
     */
    public Boolean sslEnabled;

    public final BrandingUtils getSettings() {
        return (BrandingUtils) settingsLazy.getValue();
    }

    public final CommPortalSession getSessionStore() {
        return (CommPortalSession) sessionStoreLazy.getValue();
    }

    public CommPortalConnection(AppContext context,
                                Mailbox mailbox,
                                String host,
                                String cust,
                                String mailboxNumber) {
        this.context = context;
        this.mailbox = mailbox;
        this.host = host;
        customisation = cust;
        this.mailboxNumber = mailboxNumber;

        settingsLazy = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new CommPortalConnectionBrandingUtilsProvider(this, null, null));
        directoryNumberLazy = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new DirectoryNumberProvider(this, null, null));
        sessionStoreLazy = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new SessionStoreProvider(this, null, null));

        // Must follow the Lazy assignments above, because getSettings calls settingsLazy.getValue
        // and would throw NullPointerException if the field were still null.
        version = getSettings().getSiVersion();
        protocolVersion = new ProtocolVersion(version);
        // The user agent comes from DeviceIdentity in the Koin root scope and is sent as the
        // User-Agent header on both login forms and session requests.
        userAgent = ((DeviceIdentity) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(DeviceIdentity.class), null, null)).getUserAgent();
        owners = new ArrayList<MailboxThread>();

        loginPath = "/login?version=" + version;
        // For example, cust "abc" gives "/abc" and cust "" gives "", so the base URL is just
        // scheme plus host.
        customisationPath = cust.length() == 0 ? "" : ("/" + cust);

        LOGGER.info("Creating CommPortalSession: " + hashCode() + " Host: " + host + ", Cust: " + cust);
    }

    @Override
    public Koin getKoin() {
        // The lazy providers call this to reach the Koin root scope.
        return KoinJavaComponent.getKoin();
    }

    /**
     * This is the server-side version held by the session store, not the protocolVersion field
     * taken from settings, and it may be null; sendServiceIndications checks for that.
     */
    public final ProtocolVersion getProtocolVersion() {
        return getSessionStore().getVersion();
    }

    public final String getToken() throws SessionExpiredException {
        LOGGER.info("Get token from " + host + " customisation '" + customisation + "' for " + mailbox);

        String url;

        // The URL is built under this connection's lock, which logout also takes, so the session
        // id cannot be cleared partway through building it.
        synchronized (this) {
            url = getSessionBaseUrl()
                    .append("token")
                    .append("?returnerrorsnow=true")
                    .append("&version=").append(version)
                    .append("&Password=*")
                    .append("&AllowCapTokenGeneration=").append("RememberMe")
                    .append("&Capabilities=").append("RememberMe")
                    .toString();
        }

        // Read again outside the lock. If the session is cleared after the URL was built,
        // requireNonNull throws NullPointerException here rather than SessionExpiredException.
        String sessionId = getSessionId();
        Objects.requireNonNull(sessionId);
        GetTokenCallback handler = new GetTokenCallback(this, sessionId);

        Request request = buildGetRequest(url);

        // Once send returns, the token is whatever GetTokenCallback left in its field.
        handler.send(request);
        return handler.token;
    }

    /**
     * The version parameter shadows the field, so the caller's version, not this connection's,
     * goes into the query.
     */
    public final void getServiceIndications(String serviceIndicationNames, String variant, String version) throws SessionExpiredException {
        String url;
        synchronized (this) {

            LOGGER.info("getServiceIndications from " + host + "/" + customisation + " " + getSessionId() + " " + variant + " for " + serviceIndicationNames);

            // For example, variant "data.js", version "8.0" and names "A,B" give
            // base/session<id>/data.js?returnerrorsnow=true&version=8.0&data=A,B, with the names
            // appended as given.
            url = getSessionBaseUrl()
                    .append(variant)
                    .append("?returnerrorsnow=true")
                    .append("&version=").append(version)
                    .append("&data=").append(serviceIndicationNames)
                    .toString();
        }

        SubscriberInfoResponseHandler handler = new SubscriberInfoResponseHandler(this, getSessionId());
        Request request = buildGetRequest(url);
        handler.send(request);
    }

    //region Outgoing call

    public final String makeCall(String sourceNumber, String targetNumber)
            throws SessionExpiredException {
        // Both numbers are pasted verbatim into the JSON. The whole body is then percent-encoded
        // by Uri.encode into the request query parameter.
        String body = "{\"objectType\":\"MakeCall\","
                + "\"callingDevice\":\"" + sourceNumber + "\","
                + "\"calledDirectoryNumber\":\"" + targetNumber + "\","
                + "\"autoOriginate\":\"prompt\"}";
        String url;
        synchronized (this) {
            url = getSessionBaseUrl()
                    .append("line/")
                    .append("action.js")
                    .append("?returnerrorsnow=true")
                    .append("&version=").append(version)
                    .append("&request=").append(Uri.encode(body))
                    .toString();
        }
        CtdMakeCallResponseHandler handler = new CtdMakeCallResponseHandler(this, getSessionId());
        Request request = buildGetRequest(url);
        handler.send(request);
        // The call id is read from the handler after send returns, for the caller to use in later
        // actions such as endCall.
        return handler.callId;
    }

    public final void endCall(String callID, String deviceID)
            throws SessionExpiredException {

        // callID and deviceID are placed inside connectionToBeCleared, as in the JSON built here.
        String body = "{\"objectType\":\"EndCall\","
                + "\"connectionToBeCleared\":{"
                + "\"callID\":\"" + callID + "\","
                + "\"deviceID\":\"" + deviceID + "\"}}";

        String url;
        synchronized (this) {
            url = getSessionBaseUrl()
                    .append("line/")
                    .append("action.js")
                    .append("?returnerrorsnow=true")
                    .append("&version=").append(version)
                    .append("&request=").append(Uri.encode(body))
                    .toString();
        }

        String sessionId = getSessionId();
        Objects.requireNonNull(sessionId);
        EndCallCallback handler = new EndCallCallback(this, sessionId);
        Request request = buildGetRequest(url);
        handler.send(request);
    }

    public final JumpResult singleStepTransfer(String targetNumber,
                                               String callId,
                                               String alertInfo)
            throws SessionExpiredException {
        // The deviceID is this connection's directory number: the stored username if one exists,
        // otherwise the mailbox number. alertInfo is placed under extensions.privateData.private.
        StringBuilder keysAndValuesBuilder = new StringBuilder()
                .append("{")
                .append("\"objectType\":\"SingleStepTransferCall\",")
                .append("\"activeCall\":")
                .append("{")
                .append("\"callID\":\"")
                .append(callId)
                .append("\",")
                .append("\"deviceID\":\"")
                .append(getDirectoryNumber())
                .append("\"")
                .append("},")
                .append("\"extensions\":")
                .append("{")
                .append("\"privateData\":")
                .append("{")
                .append("\"private\":")
                .append("{")
                .append("\"callJumpTargetType\":\"number\",")
                .append("\"targetAlertInfo\":")
                .append("\"")
                .append(alertInfo)
                .append("\"")
                .append("}")
                .append("}")
                .append("},")
                .append("\"transferredTo\":\"")
                .append(targetNumber)
                .append("\",")
                .append("\"reason\":\"singleStepTransfer\"")
                .append("}");

        String body = keysAndValuesBuilder.toString();

        String url;
        synchronized (this) {
            // Unlike the other line actions, this query sends the literal version 7.3 rather than
            // the connection's version.
            url = getSessionBaseUrl()
                    .append("line/")
                    .append("action.js")
                    .append("?returnerrorsnow=true")
                    .append("&version=").append("7.3")
                    .append("&request=").append(Uri.encode(body))
                    .toString();
        }

        SingleStepTransferCallback handler =
                new SingleStepTransferCallback(this, getSessionId());
        Request request = buildGetRequest(url);
        handler.send(request);

        JumpResult result = handler.result;
        String resultMessage = "Returning jump result: " + result;

        AnalyticsTracker analyticsTracker =
                (AnalyticsTracker) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(AnalyticsTracker.class), null
                        , null);
        // Every jump that returns normally is reported to analytics as "Jump complete" with the
        // result as its State parameter.
        analyticsTracker.sendEventWithParam("Jump complete", "State", result);

        return result;
    }
    //endregion

    public final synchronized void loginWithPassword(final String password) throws java.io.IOException, VvmException {
        // Synchronized like loginWithToken, so two logins cannot overlap with each other or with
        // the session URL builders that lock this connection.
        LoginCallback loginHandler = new LoginCallback(this);
        LOGGER.info("Login with username (" + mailboxNumber + ") and password");
        // The mailbox number and password become the DirectoryNumber and Password form fields,
        // posted to /login?version=<SI version>.
        List<Pair<String, String>> keysAndValues = CollectionsKt.mutableListOf(new Pair<String, String>("DirectoryNumber", mailboxNumber), new Pair<String, String>("Password", password));
        postLoginForm(loginHandler, loginPath, keysAndValues);
    }

    public final synchronized void loginWithToken(String token) throws java.io.IOException, VvmException {
        LoginCallback loginHandler = new LoginCallback(this);
        LOGGER.info("Login with token");
        // The token is sent as the single Encrypted form field, with no directory number.
        List<Pair<String, String>> keysAndValues = CollectionsKt.mutableListOf(new Pair<String, String>("Encrypted", token));
        postLoginForm(loginHandler, loginPath, keysAndValues);
    }

    public final void validateToken(final String token) throws java.io.IOException, VvmException {
        // Only the token is percent-encoded; the directory number goes in the query as it is. The
        // form then carries only the basic parameters and ContextInfo.
        String validationAction = "/validatePat?DirectoryNumber=" + getDirectoryNumber() + "&Encrypted=" + Uri.encode(token);
        postLoginForm(new ValidateTokenRequest(this), validationAction, new ArrayList<Pair<String, String>>());
    }

    public final void postLoginForm(ResponseCallback callback, String path, List<Pair<String, String>> keysAndValues) {

        int attempts = 0;
        // The request is rebuilt on every pass while the callback sets retry. attempts is counted
        // before the check against 5, so there are at most six sends.
        do {
            attempts++;
            LOGGER.info("Login/validate to " + host + " customisation " + customisation);
            String url = getBaseUrl() + path;

            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.addHeader("User-Agent", userAgent);
            builder.addHeader("Content-type", "application/x-www-form-urlencoded");
            builder.addHeader("Cache-Control", "No-Transform");

            // Copying the caller's list keeps the basic parameters and ContextInfo from piling up
            // in it across retries.
            List<Pair<String, String>> fields = new ArrayList<Pair<String, String>>(keysAndValues);
            BasicParamsProvider.INSTANCE.addBasicParams(fields);

            // always include version
            String version = getSettings().getVersionName();
            // ContextInfo carries the app version name from settings, separate from the SI version
            // already in loginPath.
            fields.add(new Pair<String, String>("ContextInfo", "version=" + version));

            // Form-encoded names and values, in list order
            FormBody.Builder form = new FormBody.Builder();
            for (Pair<String, String> field : fields) {
                // FormBody.Builder form-encodes each name and value, and the fields keep their
                // list order.
                form.add(field.getFirst(), field.getSecond());
            }
            builder.post(form.build());

            callback.send(builder.build());
        } while (callback.retry && attempts <= 5);
    }

    /**
     * The logout goes ahead only when bundleId is still the current session, so a late request
     * from an old session does not end a newer one.
     */
    public final synchronized void logout(String bundleId, String reason, Object... keysAndValues) {
        String sessionId = getSessionId();

        if (sessionId == null) {
            LOGGER.info("No session - request log out from: " + bundleId);
        } else if (Objects.equals(sessionId, bundleId)) {
            //Add the reason to the keys and values array
            ParamsMap paramsMap = new ParamsMap(keysAndValues.length / 2 + 1);
            paramsMap.put("Reason", reason);
            int i = 0;
            while (i < keysAndValues.length) {
                paramsMap.put(keysAndValues[i].toString(), keysAndValues[i + 1]);
                i = i + 2;
            }

            AnalyticsTracker.sendEventWithDefaults$default((AnalyticsTracker) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(AnalyticsTracker.class), null, null),
                    "SYS logout", paramsMap, false, 4);

            LOGGER.info("Log out from " + host + "/" + customisation + "/" + getSessionId()
                    + " due to " + reason);
            // Log out asynchronously on a separate thread

            String tempUrl = getSessionBaseUrl()
                    .append("logout")
                    .toString();

            // Declare a final version of url so it can be accessed by the thread
            final String url = tempUrl;

            // The request carries the session, so it is built before the session is discarded below.
            final Request request;
            // If the session is already gone, buildGetRequest throws; nothing is sent, and the
            // method returns before the session is cleared.
            try {
                request = buildGetRequest(url);
            } catch (SessionExpiredException ex) {
                LOGGER.info("Session expired when logging out from " + getSessionId());
                return;
            }
            // The request is sent on a new thread so the caller, which holds this connection's
            // lock, is not blocked by the network. Failures are only logged.
            new Thread("CommPortal Logout Thread " + getSessionId()) {
                @Override
                public void run() {
                    try {
                        new ResponseCallback(CommPortalConnection.this, sessionId) {
                            @Override
                            public void handleResponse(Response message) {
                                LOGGER.info("Logout complete");
                            }
                        }.send(request);
                    } catch (Exception ex) {
                        LOGGER.errorWithStack("Hit error logging out", ex);
                    }
                }
            }.start();

            // Null out the session credentials to discard the session
            getSessionStore().cachedVersion = null;

        } else {
            // A logout for a session that has since been replaced is ignored, apart from this log
            // line.
            LOGGER.info("Changed session: requested logout for: " + bundleId
                    + " now using: " + getSessionId());
        }
    }

    public final void downloadMessageBody(Cursor cursor) throws SessionExpiredException {
        // getColumnIndex is looked up per column; each of these columns must be in the cursor's
        // projection.
        String commPortalId = cursor.getString(cursor.getColumnIndex("commportal_id"));
        // Used for determining the correct url
        int type = cursor.getInt(cursor.getColumnIndex("type"));
        int folder = cursor.getInt(cursor.getColumnIndex("folder"));

        long id = cursor.getLong(cursor.getColumnIndex("_id"));

        LOGGER.info("Download message body ID " + commPortalId);

        // The cache entry for the row's _id supplies the target file that the response body is
        // streamed into.
        final Downloader downloader = (Downloader) context.getMailboxCacheManager().getOrCreateCache().getBody(id);

        String url;
        synchronized (this) {
            // render is false, so a type 4 message downloads voicemail.wav rather than the video
            // file.
            url = buildMessageUrl(type, folder, commPortalId, false);
        }
        try {
            ResponseCallback callback = new ResponseCallback(this, getSessionId()) {
                @Override
                public void handleResponse(Response response) throws IOException {
                    ResponseBody body = response.body();
                    Objects.requireNonNull(body);
                    InputStream stream = body.byteStream();
                    ResponseBody lengthBody = response.body();
                    Objects.requireNonNull(lengthBody);
                    long contentLength = lengthBody.contentLength();
                    // Cleared before copying. The copier reports to the downloader, which must set
                    // complete by the end of copy for the download to count.
                    downloader.complete = false;
                    OutputHandle handle = null;
                    try {
                        try {
                            handle = OutputHandle.open(downloader.file);
                            StreamCopier copier = downloader.newCopier(stream, handle, contentLength);
                            copier.listener = downloader;
                            copier.copy();
                            // A copy that returns without marking completion is an error, so the
                            // finally block below discards the partial file.
                            if (!downloader.complete) {
                                throw new AssertionError("Not complete.");
                            }
                        } catch (IOException e) {
                            Downloader.LOG.errorWithStack("IOException while downloading file", e);
                            downloader.complete = false;
                            throw e;
                        } finally {
                            // Runs on any failure, whether IOException, AssertionError or another
                            // exception, so no partial file is kept as a finished body.
                            if (!downloader.complete) {
                                Downloader.LOG.warn("The download did not complete normally");
                                downloader.discard();
                            }
                        }
                    } finally {
                        // The outer finally closes the output handle even if discard throws.
                        if (handle != null) {
                            handle.close();
                        }
                    }
                }
            };
            Request request = buildGetRequest(url);
            callback.send(request);
        } catch (SessionExpiredException ex) {
            LOGGER.warn("Possible session expiry while downloading message, triggering resync");
            // The flags depend only on folder: folder 1 sets newFlags to 2 and any other folder
            // sets 256. The caller then sees them on the rethrown exception.
            long folderType = folder == 1 ? 2L : 256L;
            ex.newFlags = folderType;
            throw ex;
        }
    }

    /**
     * The only GET builder used here. It throws SessionExpiredException through addAuthHeaders
     * when there is no session id.
     */
    public final Request buildGetRequest(String url) throws SessionExpiredException {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.method("GET", null);
        addAuthHeaders(builder);
        return builder.build();
    }

    /**
     * Synchronized on this connection, so a logout, which holds the same lock, cannot null the
     * session between the Cookie header and the null check below.
     */
    public final synchronized void addAuthHeaders(Request.Builder builder) throws SessionExpiredException {
        builder.addHeader("User-Agent", userAgent);
        builder.addHeader("Cookie", "session=" + getSessionId());
        builder.addHeader("Cache-Control", "No-Transform");

        if (getSessionId() == null) {
            throw new SessionExpiredException(null);
        }
    }

    /**
     * The file name depends on type: 2 gives fax.pdf, 4 with render gives videomessage.mp4, and 4
     * without render or any other type gives voicemail.wav. For example, type 4, folder 2, id "m1"
     * and render false give base/session<id>/voicemail.wav?id=m1&markAsRead=false&folder=Trash.
     */
    public final String buildMessageUrl(int type, int folder, String commPortalId, boolean render) {
        String mediaType;
        switch (type) {
            case 2:
                mediaType = "fax.pdf";
                break;
            case 4:
                if (render) {
                    mediaType = "videomessage.mp4";
                    break;
                }
                // falls through to the voicemail file when not rendering
            default:
                mediaType = "voicemail.wav";
        }

        // getSessionBaseUrl can throw SessionExpiredException here even though this method
        // declares no exceptions.
        StringBuilder urlBuilder = getSessionBaseUrl()
                .append(mediaType)
                .append("?id=")
                .append(commPortalId)
                .append("&markAsRead=false");

        // Additionally set the folder to trash if that is what it is
        if (folder == 2) {
            urlBuilder.append("&folder=Trash");
        }
        String url = urlBuilder.toString();

        return url;
    }

    public final synchronized StringBuilder getSessionBaseUrl() {
        StringBuilder sb = new StringBuilder(getBaseUrl());
        sb.append("/session");
        sb.append(getSessionId());
        sb.append("/");
        // sneakyThrow lets this method raise the checked SessionExpiredException without declaring
        // it, so any caller may receive it.
        if (getSessionId() == null) {
            throw sneakyThrow(new SessionExpiredException(getSessionId()));
        }
        return sb;
    }

    public final synchronized boolean isLoggedOut() {
        return (getSessionId() == null);
    }

    /**
     * Not synchronized; the first calls from two threads may both read the SSL setting from
     * settings before it is cached.
     */
    public final String getBaseUrl() {
        StringBuilder url = new StringBuilder();
        if (sslEnabled == null) {
            sslEnabled = getSettings().isSslEnabled();
        }
        if (!sslEnabled) {
            LOGGER.info("Not using SSL");
        }
        url.append(sslEnabled ? "https://" : "http://");
        url.append(host).append(customisationPath);
        return url.toString();
    }

    public final void sendServiceIndication(BaseSubscriber serviceIndication) throws SessionExpiredException, org.json.JSONException {
        sendServiceIndications(CollectionsKt.listOf(serviceIndication));
    }

    public final String getDirectoryNumber() {
        String pps = ((PpsDataStore) directoryNumberLazy.getValue()).getUsername();
        // Prefers the username kept in the PpsDataStore and falls back to the mailbox number when
        // that is null.
        return pps == null ? mailboxNumber : pps;
    }

    public final synchronized String getSessionId() {
        // The session id is kept in the session store's cachedVersion; null means logged out.
        return getSessionStore().cachedVersion;
    }

    public static void postServiceIndicationBody(CommPortalConnection receiver,
                                                 String serviceIndicationBody,
                                                 String path,
                                                 boolean useSubscriber,
                                                 ResponseCallback responseCallback,
                                                 int mask)
            throws SessionExpiredException {
        Object obj = receiver.host;
        String str = receiver.customisation;
        TaggedLogger taggedLogger = LOGGER;
        // The host and customisation are logged through logServer before the URL is built.
        taggedLogger.logServer("postServiceIndicationBody to " + obj + '/' + str);
        String url;
        synchronized (receiver) {
            // Locks the connection, as the instance methods do, while the session URL is read.
            url = receiver.getSessionBaseUrl().append(path).toString();
        }
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        receiver.addAuthHeaders(builder);
        builder.addHeader("Content-Type", "application/json");
        // Bodies carrying the message-security indication or any contact data are kept out of the
        // log; all others are logged in full.
        if (serviceIndicationBody.contains("Meta_Subscriber_MetaSphere_MessageSecurity")) {
            taggedLogger.logServer("Body: *** hidden as contains password ***");
        } else if (serviceIndicationBody.contains("Contact")) {
            taggedLogger.logServer("Body: *** hidden as contains names, see above for details ***");
        } else {
            taggedLogger.logServer("Body: " + serviceIndicationBody);
        }
        // Encode the body with the media type's charset, falling back to UTF-8
        MediaType contentType = MediaType.get("application/json");
        Charset charset = StandardCharsets.UTF_8;
        // application/json has no charset parameter, so this is null. The content type becomes
        // application/json; charset=utf-8 and the body is encoded as UTF-8.
        Charset resolvedCharset = contentType.charset(null);
        if (resolvedCharset == null) {
            contentType = MediaType.parse(contentType + "; charset=utf-8");
        } else {
            charset = resolvedCharset;
        }
        byte[] bytes = serviceIndicationBody.getBytes(charset);
        builder.post(RequestBody.create(bytes, contentType));
        // An explicit callback takes priority. Otherwise useSubscriber chooses
        // CommPortalSubscriber, and false chooses ServiceIndicationPostCallback, which also needs
        // a non-null session id.
        if (responseCallback != null) {
            // The caller reads the reply itself.
        } else if (!useSubscriber) {
            String id = receiver.getSessionId();
            Objects.requireNonNull(id);
            responseCallback = new ServiceIndicationPostCallback(receiver, receiver, id);
        } else {
            String id = receiver.getSessionId();
            responseCallback = new CommPortalSubscriber(receiver, receiver, id);
        }
        responseCallback.send(builder.build());
    }

    /**
     * Requests a list of service indications from CPS.
     *
     * @param serviceIndications list of BaseSubscriber
     */
    public final void sendServiceIndications(List<? extends BaseSubscriber> serviceIndications) throws SessionExpiredException {


        // Indications are grouped by the protocol version they resolve to. Each bucket keeps two
        // comma-separated name lists, one for the data path and one for data.js.
        Map<ProtocolVersion, ServiceIndicationBucket> map = new HashMap<ProtocolVersion, ServiceIndicationBucket>(1);

        for (BaseSubscriber si : serviceIndications) {
            LOGGER.info("Get " + si.name);
            String name = si.name;
            if (si.isSupported()) {

                // resolve picks a version from the indication's own version, the server version
                // and this connection's version.
                ProtocolVersion reqVersion = ProtocolVersion.resolve(si.getVersion(), getProtocolVersion(), protocolVersion);

                // A request version is used if the server's version is known and is equal or
                // higher, or if it equals this connection's own version. Otherwise the indication
                // is skipped and logged.
                if ((getProtocolVersion() != null && reqVersion.compareTo(getProtocolVersion()) <= 0)
                        || Objects.equals(reqVersion, protocolVersion)) {
                    ServiceIndicationBucket bucket = map.get(reqVersion);
                    if (bucket == null) {
                        bucket = new ServiceIndicationBucket(reqVersion);
                        map.put(reqVersion, bucket);
                    }
                    StringBuilder builder;
                    if (si.usesDataPath()) {
                        builder = bucket.dataNames;
                    } else {
                        builder = bucket.dataJsNames;
                    }
                    // The comma goes only between names, so a bucket holding A then B gives "A,B".
                    if (builder.length() > 0) {
                        builder.append(",");
                    }
                    builder.append(si.name);
                } else {
                    LOGGER.info("Not requesting " + name + " as " + version + " not supported by the server " + getProtocolVersion());
                }
            } else {
                LOGGER.info(name + " not supported by server, not sending it");
            }
        }
        // There is one GET per non-empty list in each bucket. For example, A and B on data.js and
        // C on data, all at 8.0, give data.js with A,B and data with C. HashMap iteration does not
        // fix the order across versions.
        for (ServiceIndicationBucket bucket : map.values()) {
            if (bucket.dataJsNames.length() > 0) {
                String data = bucket.dataJsNames.toString();
                getServiceIndications(data, "data.js", bucket.version.version);
            }
            if (bucket.dataNames.length() > 0) {
                String names = bucket.dataNames.toString();
                getServiceIndications(names, "data", bucket.version.version);
            }
        }
    }

    public final void postServiceIndication(VersionedServiceIndication receiver, String path) throws SessionExpiredException {
        String version = receiver.getVersion();
        // If the indication has no version of its own, the connection's SI version is used.
        if (version == null) {
            version = this.version;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("{\"data\":[");
        receiver.appendTo(sb);
        sb.append("]}");
        String body = sb.toString();
        postVersionedBody(body, path, version);
    }

    public final void postServiceIndications(List<? extends VersionedServiceIndication> serviceIndications) throws SessionExpiredException {

        // An empty list posts nothing; it is only logged.
        if (serviceIndications.isEmpty()) {
            LOGGER.info("No service indications to post");
        } else {
            String newVersion = null;
            StringBuilder sb = new StringBuilder("{\"data\":[");

            boolean first = true;
            for (VersionedServiceIndication si : serviceIndications) {
                final String newVersionNew = si.getVersion();
                // Indications without a version, or with the connection's version, leave the
                // chosen version alone. Otherwise the last differing version wins, and any clash
                // is logged: null, 8.0 then 9.0 logs an error and posts at 9.0.
                if (newVersionNew == null || Objects.equals(version, newVersionNew)) {
                    // This uses the default, so we can always assume we're good
                } else {
                    if (newVersion != null && !Objects.equals(newVersion, newVersionNew)) {
                        LOGGER.error("Multiple versions specified: " + newVersion + " " + newVersionNew);
                    }
                    newVersion = newVersionNew;
                }

                if (!first) {
                    sb.append(",");
                } else {
                    first = false;
                }
                si.appendTo(sb);
            }
            sb.append("]}");
            String body = sb.toString();

            // All indications go in one body, posted to data.js at the version chosen above.
            postVersionedBody(body, "data.js", newVersion != null ? newVersion : version);
        }
    }

    /** Posts a contacts request's body to path at this connection's version. */
    public final void sendItem(ContactRequest request, String path) throws SessionExpiredException {
        postVersionedBody(request.getBody(), path, this.version);
    }

    public final void postVersionedBody(String body, String path, String version) throws SessionExpiredException {
        // For example, path "data.js" and version "8.0" give
        // "data.js?returnerrorsnow=true&version=8.0".
        StringBuilder sc = new StringBuilder(path);
        sc.append("?returnerrorsnow=true");
        sc.append("&version=").append(version);
        String path2 = sc.toString();

        // Passing no callback with useSubscriber true means CommPortalSubscriber handles the
        // reply.
        postServiceIndicationBody(this, body, path2, true, null, 8);
    }

    public final void removeOwner(MailboxThread owner) {
        synchronized (owners) {
            owners.remove(owner);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException where this is used, so callers need no throws clause,
        // while the same exception object propagates as it is.
        throw (T) thrown;
    }

}
