/*
 * Immutable holder for a single TreeNode; a null target fails at construction.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
public final class TargetHolder {
    public final TreeNode target;

    public TargetHolder(final TreeNode target) {
        Intrinsics.checkNotNullParameter(target, "target");
        this.target = target;
    }
}
