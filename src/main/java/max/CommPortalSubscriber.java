package max;

import okhttp3.Response;

import kotlin.jvm.internal.Intrinsics;
public final class CommPortalSubscriber extends ResponseCallback {
    /**
     * Only the second connection is passed on to the base callback, together with the session id.
     */
    public CommPortalSubscriber(CommPortalConnection outerSession, CommPortalConnection commPortalSession2, String url) {
        super(commPortalSession2, url);
    }

    @Override
    public void handleResponse(Response response) {
        Intrinsics.checkNotNullParameter(response, "response");
        TaggedLogger taggedLogger = CommPortalConnection.LOGGER;
    }
}
