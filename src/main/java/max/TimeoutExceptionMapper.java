/*
 * Singleton SQLiteEventStore.Function whose apply never returns: it wraps the given throwable in a
 * SynchronizationException reporting a lock-acquisition timeout.
 */
package max;

public final class TimeoutExceptionMapper implements SQLiteEventStore.Function {

    public static final TimeoutExceptionMapper INSTANCE;

    static {
        TimeoutExceptionMapper mapper = new TimeoutExceptionMapper();
        INSTANCE = mapper;
    }

    @Override
    public Object apply(Object th) {
        Throwable th2 = (Throwable) th;
        throw new SynchronizationException("Timed out while trying to acquire the lock.", th2);
    }
}
