package max;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * One throttle entry per key (a contact's URI string). ContactLinker runs a key's entry for every
 * pair it links; unlinking the contact resets it.
 */
public final class Throttler {
    private final Map<String, Entry> entries = new HashMap<>();

    /** The entry for key, created on first use. */
    public synchronized Entry get(String key) {
        Entry entry = entries.get(key);
        if (entry == null) {
            entry = new Entry();
            entries.put(key, entry);
        }
        return entry;
    }

    /** Counts its runs and keeps the time of the last one until reset. */
    public static final class Entry implements Runnable {
        public int runCount;
        public long lastRunTime;

        @Override
        public synchronized void run() {
            runCount++;
            lastRunTime = SystemClock.elapsedRealtime();
        }

        public synchronized void reset() {
            runCount = 0;
            lastRunTime = 0;
        }
    }
}
