package max;

/**
 * Maps a receiver of type T to a value of type V through get.
 */
public interface Projection<T, V> extends iz2<V>, zw2<T, V> {

    interface Adapter<T, V> extends iz2.b<V>, zw2<T, V> {
    }

    Adapter<T, V> builder();

    V get(T t);
}
