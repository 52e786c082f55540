/*
 * Dynamic link client built from a Firebase app: it wraps the app's context in an API client and
 * keeps an optional analytics store.
 */
package max;

import android.content.Context;
import android.util.Log;

public final class FirebaseDynamicLinkClient extends DynamicLinkBase {

    public final GoogleApi<Api.ApiOptions.NoOptions> eventLogger;

    public final RecordStore analyticsLogger;

    public FirebaseDynamicLinkClient(FirebaseApp firebaseApp, RecordStore analyticsLogger) {
        firebaseApp.a();
        Context context = firebaseApp.a;
        eventLogger =
                new GoogleApiClientImpl(context);
        this.analyticsLogger = analyticsLogger;
        // A null store is accepted, and the only result is a warning under the FDL tag.
        if (analyticsLogger == null) {
            Log.w("FDL",
                    "FDL logging failed. Add a dependency for Firebase Analytics to your app to enable logging of Dynamic Link events.");
        }
    }
}
