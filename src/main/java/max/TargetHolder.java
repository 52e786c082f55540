package max;

/**
 * Wraps one TreeNode target, fixed at construction.
 */
public final class TargetHolder {
    public final TreeNode target;

    public TargetHolder(final TreeNode target) {
        Intrinsics.e(target, "target");
        this.target = target;
    }
}
