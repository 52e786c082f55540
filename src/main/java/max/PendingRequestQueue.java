package max;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;

/**
 * The presence sort key last reported for each contact, by bare JID. RosterManager hands every
 * presence change in here; the update runs when the returned Single is subscribed to.
 */
public final class PendingRequestQueue {
    private final Map<String, Integer> sortKeys = new HashMap<>();

    /** Stores sortKey for jid and emits it. */
    public Single<Integer> updatePresence(final String jid, final int sortKey) {
        return Single.fromCallable(() -> {
            synchronized (sortKeys) {
                sortKeys.put(jid, sortKey);
            }
            return sortKey;
        });
    }
}
