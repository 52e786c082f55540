package max;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A map guarded by a read/write lock. Callers lock readLock or writeLock around direct use of
 * map; size(), keys() and values() take the read lock themselves and return copies.
 */
public final class SynchronizedMap<K, V> {
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    public final Lock readLock = lock.readLock();
    public final Lock writeLock = lock.writeLock();
    public final Map<K, V> map;

    public SynchronizedMap(int initialCapacity) {
        this.map = new HashMap<>(initialCapacity);
    }

    public int size() {
        readLock.lock();
        try {
            return map.size();
        } finally {
            readLock.unlock();
        }
    }

    public Set<K> keys() {
        readLock.lock();
        try {
            return new HashSet<>(map.keySet());
        } finally {
            readLock.unlock();
        }
    }

    public Collection<V> values() {
        readLock.lock();
        try {
            return new ArrayList<>(map.values());
        } finally {
            readLock.unlock();
        }
    }
}
