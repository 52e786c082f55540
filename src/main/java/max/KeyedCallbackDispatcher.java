/*
 * Passes one typeface result to every reply queued under the same key in FontRequests' shared
 * pending table, then drops that key.
 */
package max;

import java.util.ArrayList;

public class KeyedCallbackDispatcher implements BackgroundThread.Reply {
    public final String key;

    public KeyedCallbackDispatcher(String str) {
        this.key = str;
    }

    @Override
    public void onReply(Object o) {
        FontRequests.TypefaceResult result = (FontRequests.TypefaceResult) o;
        ArrayList list;
        // The list is removed under the lock, so a later reply for the same key finds nothing and
        // returns. The queued replies run after the lock is released.
        synchronized (FontRequests.LOCK) {
            LookupMap<String, ArrayList<BackgroundThread.Reply<FontRequests.TypefaceResult>>> pendingReplies = FontRequests.PENDING_REPLIES;
            list = pendingReplies.get(this.key);
            if (list == null) {
                return;
            }
            pendingReplies.remove(this.key);
        }
        for (int i = 0; i < list.size(); i++) {
            ((BackgroundThread.Reply) list.get(i)).onReply(result);
        }
    }
}
