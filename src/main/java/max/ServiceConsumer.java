package max;

/**
 * Receives each value a screen's service-side source delivers (connection states, badge counts,
 * avatar paths, status texts ...).
 */
public interface ServiceConsumer<T> {
    void accept(T t);
}
