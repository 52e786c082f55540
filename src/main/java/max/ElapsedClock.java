/*
 * Gives milliseconds since boot, sleep included, unaffected by wall-clock changes.
 */
package max;

import android.os.SystemClock;

public class ElapsedClock implements TimeProvider {

    @Override
    public long getTime() {
        return SystemClock.elapsedRealtime();
    }
}
