/*
 * Keyed store of shared objects guarded by the map's lock, with a closed flag under which
 * resources added late are closed at once.
 */
package max;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public abstract class ResourceCache {

    public final Map<String, Object> values = new HashMap<>();
    /**
     * Volatile so the unlocked closed check in getOrPutIfAbsent sees writes from other threads.
     */
    public volatile boolean closed = false;

    public <T> T get(String key) {
        if (values == null) {
            return null;
        }
        //noinspection unchecked
        synchronized (values) {
            return (T) values.get(key);
        }
    }

    /**
     * Returns the value already stored under the key, or else stores and returns resource, so if
     * two callers race on one key both get the first value stored.
     */
    public <T> T getOrPutIfAbsent(String key, T resource) {
        T value;
        synchronized (values) {
            value = (T) values.get(key);
            if (value == null) {
                values.put(key, resource);
            }
        }
        if (value != null) {
            resource = value;
        }
        /*If resource has been created but this cache is already closed then close the resource*/
        if (closed && resource instanceof Closeable) {
            try {
                ((Closeable) resource).close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return resource;
    }

    public void onCleared() {
    }

}
