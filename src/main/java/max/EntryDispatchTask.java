/*
 * A Runnable that delivers one payload to the PayloadListener held as the key of a map entry; the
 * entry's value is not read.
 */
package max;

import java.util.Map;

public final class EntryDispatchTask implements Runnable {
    public final Map.Entry entry;
    public final DispatchPayload payload;

    @Override
    public void run() {
        // The entry's key must be a PayloadListener, or the cast fails when the task runs.
        Map.Entry entry = this.entry;
        DispatchPayload payload = this.payload;
        ((PayloadListener) entry.getKey()).onPayload(payload);
    }

    public EntryDispatchTask(Map.Entry entry, DispatchPayload payload) {
        this.entry = entry;
        this.payload = payload;
    }
}
