package max;

import kotlin.jvm.internal.Intrinsics;
public final class CommPortalSubscriber extends ResponseCallback {
    /**
     * Only the second session is passed on to the base callback, together with the URL.
     */
    public CommPortalSubscriber(CommPortalSession2 outerSession, CommPortalSession2 commPortalSession2, String url) {
        super(commPortalSession2, url);
    }

    @Override
    public void onResponse(HttpResponse response) {
        Intrinsics.checkNotNullParameter(response, "response");
        TaggedLogger taggedLogger = CommPortalSession2.LOGGER;
    }
}
