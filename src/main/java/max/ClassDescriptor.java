/*
 * Describes a class through its kind, related ClassDescriptor instances, collections and typed
 * accessors. The overrides of b, g, t, u and v redeclare methods inherited from q33 and s33 with
 * these return types.
 */
package max;

import java.util.Collection;
import java.util.List;

public interface ClassDescriptor extends q33, s33 {
    Collection<ClassDescriptor> D();

    n33 H();

    boolean P0();

    s43 R0();

    mm3 X();

    mm3 Z();

    ClassDescriptor a_5();

    @Override
    u33 b();

    boolean e0();

    @Override
    j53 g();

    ClassKind getKind();

    boolean h0();

    Collection<n33> m();

    mm3 r0();

    ClassDescriptor s0();

    @Override
    uq3 t();

    @Override
    List<b53> u();

    @Override
    f43 v();

    mm3 x0(lr3 p0);

    boolean y();
}
