/*
 * Abstract ic3 subclass with fixed answers: o returns null, m adds nothing to the result
 * collection, and r wraps the given return type, value parameters and type parameters in an ic3.a,
 * passing null, false and xu2.l for the other arguments.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import java.util.Collection;
import java.util.List;

public abstract class qc3 extends ic3 {
    @Override
    public s43 o() {
        return null;
    }

    @Override
    public void m(yh3 name, Collection<p43> result) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(result, "result");
    }

    @Override
    public ic3.a r(td3 method, List<? extends b53> methodTypeParameters, nq3 returnType, List<? extends g53> valueParameters) {
        Intrinsics.checkNotNullParameter(method, "method");
        Intrinsics.checkNotNullParameter(methodTypeParameters, "methodTypeParameters");
        Intrinsics.checkNotNullParameter(returnType, "returnType");
        Intrinsics.checkNotNullParameter(valueParameters, "valueParameters");
        return new ic3.a(returnType, null, valueParameters, methodTypeParameters, false, xu2.l);
    }

    public qc3(sb3 c) {
        super(c, null);
        Intrinsics.checkNotNullParameter(c, "c");
    }
}
