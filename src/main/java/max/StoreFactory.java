package max;

/**
 * Creates a named store for cls, with converter mapping T to byte[].
 */
public interface StoreFactory {
    <T> Store<T> create(String name, Class<T> cls, StoreConfig lifecycle, Converter<T, byte[]> converter);
}
