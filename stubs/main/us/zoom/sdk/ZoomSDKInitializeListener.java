// Stand-in for the meeting SDK (package us.zoom.sdk), written from the project's callers, with only
// the members they use.
package us.zoom.sdk;

public interface ZoomSDKInitializeListener {
    /** Called on the main thread with 0 once the SDK is initialised, else an error code. */
    void onZoomSDKInitializeResult(int errorCode, int internalErrorCode);
}
