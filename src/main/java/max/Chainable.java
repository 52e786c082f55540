/*
 * Adds a parent accessor and an enabled flag to its base interface.
 */
package max;

public interface Chainable extends yd3 {
    yd3 getParent();

    boolean isEnabled();
}
