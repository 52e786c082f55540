/*
 * Declares a start and stop pair that implementers respond to.
 */
package max;

public interface Controller {
    void onStart();

    void onStop();
}
