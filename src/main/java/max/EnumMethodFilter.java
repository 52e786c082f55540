/*
 * Predicate over reflected methods, run as a one-argument function, that returns a boxed Boolean.
 * It gives false for synthetic methods and, for enum classes, also for the values() and
 * valueOf(String) accessors; every other method gives true.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Objects;

public final class EnumMethodFilter extends Lambda implements Function1 {
    public final ReflectedClass enumDescriptor;

    public EnumMethodFilter(ReflectedClass reflectedClass) {
        super(1);
        this.enumDescriptor = reflectedClass;
    }

    @Override // max.Function1
    public Object invoke(Object o) {
        Method method = (Method) o;
        Intrinsics.checkNotNullExpressionValue(method, "method");
        // Methods are kept by default; only the two exclusion branches below clear this.
        boolean z = true;
        if (!method.isSynthetic()) {
            // Accessor filtering applies only when the described class is an enum, so a plain
            // class keeps its own values or valueOf methods.
            if (this.enumDescriptor.isEnumClass()) {
                Objects.requireNonNull(this.enumDescriptor);
                String name = method.getName();
                // Skips the generated values() and valueOf(String) methods of enum classes
                boolean isEnumAccessor;
                if ("values".equals(name)) {
                    Class<?>[] parameterTypes = method.getParameterTypes();
                    Intrinsics.checkNotNullExpressionValue(parameterTypes, "method.parameterTypes");
                    isEnumAccessor = parameterTypes.length == 0;
                } else if ("valueOf".equals(name)) {
                    // This needs an exact match on a single String parameter: valueOf(String) is
                    // dropped, but valueOf(int) or valueOf(String, int) stays.
                    isEnumAccessor = Arrays.equals(method.getParameterTypes(), new Class[]{String.class});
                } else {
                    isEnumAccessor = false;
                }
                if (isEnumAccessor) {
                    z = false;
                }
            }
        } else {
            z = false;
        }
        return z;
    }
}
