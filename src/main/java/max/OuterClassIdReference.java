/*
 * Function reference object for getOuterClassId on ClassId. It reports its name, owner class and
 * JVM signature, and when invoked with a ClassId it returns classId.g().
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.functions.Function1;
public final class OuterClassIdReference extends FunctionReference implements Function1 {
    public static final OuterClassIdReference INSTANCE = new OuterClassIdReference();

    public OuterClassIdReference() {
        super(1);
    }

    @Override 
    public final String getName() {
        return "getOuterClassId";
    }

    @Override 
    public final KDeclarationContainer y() {
        return Reflection.getOrCreateKotlinClass(ClassId.class);
    }

    @Override 
    public final String B() {
        return "getOuterClassId()Lorg/jetbrains/kotlin/name/ClassId;";
    }

    @Override 
    public Object invoke(Object obj) {
        ClassId classId = (ClassId) obj;
        // The cast runs before the null check, so a non-ClassId argument fails with
        // ClassCastException and null fails this check.
        Intrinsics.checkNotNullParameter(classId, "p1");
        return classId.g();
    }
}
