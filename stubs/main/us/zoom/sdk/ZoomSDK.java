// Stand-in for the meeting SDK (package us.zoom.sdk), written from the project's callers, with only
// the members they use. One instance per process holds the services and the login state.
package us.zoom.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ZoomSDK {
    /** Login accepted. */
    static final int LOGIN_OK = 0;
    /** No token to log in with. */
    static final int LOGIN_NO_TOKEN = 1;
    /** Initialised. */
    static final int INIT_OK = 0;
    /** No web domain to initialise against. */
    static final int INIT_INVALID_ARGUMENTS = 1;
    /** No app key or secret. */
    static final int INIT_ILLEGAL_APP_KEY_OR_SECRET = 2;

    private static ZoomSDK instance;

    private final MeetingService meetingService = new MeetingService(this);
    private final InMeetingService inMeetingService = new InMeetingService(this);
    private final MeetingSettingsHelper meetingSettingsHelper = new MeetingSettingsHelper();
    private final PreMeetingService preMeetingService = new PreMeetingService(this);
    private Context appContext;
    private String domain;
    private String ssoToken;
    private boolean loggedIn;
    private boolean initialized;

    private ZoomSDK() {
    }

    public static synchronized ZoomSDK getInstance() {
        if (instance == null) {
            instance = new ZoomSDK();
        }
        return instance;
    }

    /**
     * Initialises the SDK with the app's key and secret against the web domain, and reports the
     * result to the listener on the main thread: 0 once initialised, else an error code.
     */
    public void initialize(Context context, String appKey, String appSecret, String domain,
                           final ZoomSDKInitializeListener listener) {
        final int result;
        if (appKey == null || appKey.isEmpty() || appSecret == null || appSecret.isEmpty()) {
            result = INIT_ILLEGAL_APP_KEY_OR_SECRET;
        } else if (domain == null || domain.isEmpty()) {
            result = INIT_INVALID_ARGUMENTS;
        } else {
            result = INIT_OK;
        }
        synchronized (this) {
            if (result == INIT_OK) {
                Context appContext = context.getApplicationContext();
                this.appContext = appContext != null ? appContext : context;
                this.domain = domain;
                initialized = true;
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onZoomSDKInitializeResult(result, 0);
            }
        });
    }

    public synchronized boolean isInitialized() {
        return initialized;
    }

    /** Logs in with a single-sign-on token; an empty token leaves the SDK logged out. */
    public synchronized int loginWithSSOToken(String token) {
        if (token == null || token.isEmpty()) {
            ssoToken = null;
            loggedIn = false;
            return LOGIN_NO_TOKEN;
        }
        ssoToken = token;
        loggedIn = true;
        return LOGIN_OK;
    }

    /** The token the SDK is logged in with; null when logged out. */
    public synchronized String getLoginToken() {
        return loggedIn ? ssoToken : null;
    }

    public synchronized boolean isLoggedIn() {
        return loggedIn;
    }

    public MeetingService getMeetingService() {
        return meetingService;
    }

    public InMeetingService getInMeetingService() {
        return inMeetingService;
    }

    public PreMeetingService getPreMeetingService() {
        return preMeetingService;
    }

    /** The web domain the SDK was initialised against. */
    public synchronized String getDomain() {
        return domain;
    }

    public MeetingSettingsHelper getMeetingSettingsHelper() {
        return meetingSettingsHelper;
    }

    synchronized void setAppContext(Context context) {
        appContext = context;
    }

    synchronized Context appContext() {
        return appContext;
    }
}
