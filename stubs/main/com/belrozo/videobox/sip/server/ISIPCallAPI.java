// Stand-in for the meeting engine's com.belrozo.videobox package, written from the project's
// callers, with only the members they use: the SIP call API handle PTApp hands out. No caller
// calls a method on it.
package com.belrozo.videobox.sip.server;

public class ISIPCallAPI {
    public ISIPCallAPI() {
    }
}
