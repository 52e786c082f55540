// Stand-in for the meeting engine's com.belrozo.videobox package, written from the project's
// callers, with only the members they use: the process-wide app object holding the SIP call API.
package com.belrozo.videobox.ptapp;

import com.belrozo.videobox.sip.server.ISIPCallAPI;

public final class PTApp {
    private static PTApp instance;

    private final ISIPCallAPI sipCallAPI = new ISIPCallAPI();

    private PTApp() {
    }

    public static synchronized PTApp getInstance() {
        if (instance == null) {
            instance = new PTApp();
        }
        return instance;
    }

    public ISIPCallAPI getSipCallAPI() {
        return sipCallAPI;
    }
}
