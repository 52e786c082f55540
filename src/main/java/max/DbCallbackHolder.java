/*
 * Keeps a Database reference for use as a CallbackRegistry callback.
 */
package max;

public class DbCallbackHolder implements CallbackRegistry.Callback {
    public final Database database;

    public DbCallbackHolder(Database database) {
        this.database = database;
    }
}
