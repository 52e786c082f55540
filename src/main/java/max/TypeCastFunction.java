/*
 * Single-argument lambda that casts its input to ExecutionContext.Element and returns it as a
 * Dispatcher when it is one, or null otherwise. A null input returns null, and a non-Element input
 * throws ClassCastException.
 */
package max;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
public final class TypeCastFunction extends Lambda implements Function1 {
    public static final TypeCastFunction INSTANCE = new TypeCastFunction();

    public TypeCastFunction() {
        super(1);
    }

    @Override
    public final Object invoke(Object o) {
        ExecutionContext.Element p1 = (ExecutionContext.Element) o;
        if (p1 instanceof Dispatcher) {
            return (Dispatcher) p1;
        }
        return null;
    }
}
