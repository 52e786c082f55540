// Stand-in for the meeting SDK (package us.zoom.sdk), written from the project's callers, with only
// the members they use. One instance per process holds the services and the login state.
package us.zoom.sdk;

import android.content.Context;

public class ZoomSDK {
    /** Login accepted. */
    static final int LOGIN_OK = 0;
    /** No token to log in with. */
    static final int LOGIN_NO_TOKEN = 1;

    private static ZoomSDK instance;

    private final MeetingService meetingService = new MeetingService(this);
    private final InMeetingService inMeetingService = new InMeetingService(this);
    private final MeetingSettingsHelper meetingSettingsHelper = new MeetingSettingsHelper();
    private Context appContext;
    private String ssoToken;
    private boolean loggedIn;

    private ZoomSDK() {
    }

    public static synchronized ZoomSDK getInstance() {
        if (instance == null) {
            instance = new ZoomSDK();
        }
        return instance;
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

    public synchronized boolean isLoggedIn() {
        return loggedIn;
    }

    public MeetingService getMeetingService() {
        return meetingService;
    }

    public InMeetingService getInMeetingService() {
        return inMeetingService;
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
