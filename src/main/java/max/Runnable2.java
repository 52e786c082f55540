/*
 * Single-method callback like Runnable, with no arguments, no result and no checked exceptions.
 */
package max;

public interface Runnable2 {
    void run();
}
