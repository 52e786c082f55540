/*
 * Returns the owner's JvmBuiltins value when invoked and throws an AssertionError while its loaded
 * field is still null, so it must be called only after that field is set.
 */
package max;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
public final class JvmBuiltinsLazyGetter extends Lambda implements Function0 {
    public final JvmBuiltinsOwner owner;

    public JvmBuiltinsLazyGetter(JvmBuiltinsOwner jvmBuiltinsOwner) {
        super(0);
        this.owner = jvmBuiltinsOwner;
    }

    @Override
    public Object invoke() {
        JvmBuiltins jvmBuiltins = this.owner.builtIns;
        if (jvmBuiltins.loaded == null) {
            throw new AssertionError("JvmBuiltins has not been initialized properly");
        } else {
            return jvmBuiltins.value;
        }
    }
}
