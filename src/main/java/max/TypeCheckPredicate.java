/*
 * Singleton Kotlin lambda of arity one, usable as a Function1 filter over tree nodes. invoke casts
 * its argument to TreeNode and returns a boxed Boolean.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
/** True when the given node is a class descriptor. */
public final class TypeCheckPredicate extends Lambda implements Function1 {
    public static final TypeCheckPredicate INSTANCE = new TypeCheckPredicate();

    public TypeCheckPredicate() {
        super(1);
    }

    @Override
    public Object invoke(Object treeNode) {
        // An argument that is not a TreeNode throws ClassCastException, and null throws from the
        // not-null check instead of giving false.
        TreeNode it = (TreeNode) treeNode;
        Intrinsics.checkNotNullParameter(it, "it");
        return Boolean.valueOf(it instanceof ClassDescriptor);
    }
}
