/*
 * Incomplete state that is always active.
 */
package max;

public final class ImmediateJob extends NoRetryPolicy implements IncompleteState {
    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public boolean isActive() {
        return true;
    }

    /**
     * Returns itself, so the state and its list are the same object.
     */
    @Override
    public ImmediateJob getList() {
        return this;
    }
}
