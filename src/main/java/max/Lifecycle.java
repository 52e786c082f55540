package max;

/**
 * Contract with start, stop and reset hooks for implementers to provide.
 */
public interface Lifecycle {
    void start();
    void stop();
    void reset();
}
