/*
 * An Action that also takes a child's cancellation cause and returns a boolean.
 */
package max;

public interface CancellableHandle extends Action {
    boolean childCancelled(Throwable cause);
}
