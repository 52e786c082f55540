/*
 * Task continuation that records the outcome of a config fetch in the fetcher's metadata
 * preferences, making each write under the metadata lock. On success it stores status -1 and the
 * fetch time in milliseconds. On failure it stores 2 for a FetchThrottledException and 1 for any
 * other exception, and leaves the stored time unchanged.
 */
package max;

import java.util.Date;
import java.util.Objects;

public final class FetchStatusCallback implements TaskContinuation {

    public final ConfigFetcher fetcher;
    public final Date fetchTime;

    public FetchStatusCallback(ConfigFetcher fetcher, Date fetchTime) {
        this.fetcher = fetcher;
        this.fetchTime = fetchTime;
    }

    @Override
    public Object onComplete(TaskResult task) {
        ConfigFetcher fetcher = this.fetcher;
        Date fetchTime = this.fetchTime;
        Objects.requireNonNull(fetcher);
        if (task.isSuccessful()) {
            FetchMetadata metadata = fetcher.metadata;
            synchronized (metadata.lock) {
                metadata.prefs.edit().putInt("last_fetch_status", -1).putLong("last_fetch_time_in_millis", fetchTime.getTime()).apply();
            }
        } else {
            // A failed task whose exception is null writes nothing, and the task itself is
            // returned in every case.
            Exception error = task.getException();
            if (error != null) {
                if (error instanceof FetchThrottledException) {
                    FetchMetadata metadata = fetcher.metadata;
                    synchronized (metadata.lock) {
                        metadata.prefs.edit().putInt("last_fetch_status", 2).apply();
                    }
                } else {
                    FetchMetadata metadata = fetcher.metadata;
                    synchronized (metadata.lock) {
                        metadata.prefs.edit().putInt("last_fetch_status", 1).apply();
                    }
                }
            }
        }

        return task;
    }

}
