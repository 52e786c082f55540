/*
 * Single-method callback interface for a parameterless action with no result.
 */
package max;

public interface Action {
    void perform();
}
