/*
 * A stateless one-argument function that ignores its ValueHolder and always returns the empty
 * string. Callers share the static instance.
 */
package max;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
public final class EmptyStringFunction extends Lambda<String>
implements Function1<ValueHolder, String> {
    public static final EmptyStringFunction instance = new EmptyStringFunction();

    public EmptyStringFunction() {
        super(1);
    }

    @Override
    public final String invoke(ValueHolder valueHolder) {
        return "";
    }
}
