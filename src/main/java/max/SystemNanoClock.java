/*
 * Singleton clock that reads System.nanoTime(): monotonic nanoseconds, not tied to wall-clock
 * time.
 */
package max;

public final class SystemNanoClock extends AbstractClock {
    public static final SystemNanoClock INSTANCE = new SystemNanoClock();

    @Override
    public long now() {
        return System.nanoTime();
    }
}
