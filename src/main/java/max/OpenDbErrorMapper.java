/*
 * Singleton mapper that never returns: apply rethrows any throwable it receives as a SyncException
 * carrying the db-open timeout message.
 */
package max;

public final class OpenDbErrorMapper implements DatabaseStore.Mapper {
    public static final OpenDbErrorMapper instance = new OpenDbErrorMapper();

    @Override
    public Object apply(Object obj) {
        Throwable th = (Throwable) obj;
        StoreConfig config = DatabaseStore.CONFIG;
        throw new SyncException("Timed out while trying to open db.", th);
    }
}
