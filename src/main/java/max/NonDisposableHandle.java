/*
 * One shared no-op handle: perform does nothing, and childCancelled returns false for any cause.
 */
package max;

/**
 * A handle that does nothing.
 */
public final class NonDisposableHandle implements Action, CancellableHandle {
    public static final NonDisposableHandle instance = new NonDisposableHandle();
    @Override public boolean childCancelled(Throwable cause) { return false; }
    @Override public void perform() {}
    @Override public String toString() { return "NonDisposableHandle"; }
}
