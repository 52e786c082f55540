/*
 * Shared predicate that yields true for any TreeNode that is not a TreeLeaf and false for leaves.
 * The argument is cast before the null check, so a non-TreeNode throws ClassCastException and null
 * fails the check.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
public final class NotTypeFilter extends Lambda implements Function1 {
    public static final NotTypeFilter INSTANCE = new NotTypeFilter();

    public NotTypeFilter() {
        super(1);
    }

    @Override
    public Object invoke(Object obj) {
        TreeNode node = (TreeNode) obj;
        Intrinsics.checkNotNullParameter(node, "it");
        return Boolean.valueOf(!(node instanceof TreeLeaf));
    }
}
