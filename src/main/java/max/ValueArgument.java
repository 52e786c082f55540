/*
 * Argument that also carries a value, which the constructor requires to be non-null and getValue
 * returns as stored.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
public final class ValueArgument extends Argument implements ValueHolder2 {
    public final Object value;

    public ValueArgument(ArgumentName name, Object value) {
        super(name);
        Intrinsics.checkNotNullParameter(value, "value");
        this.value = value;
    }

    @Override
    public Object getValue() {
        return value;
    }
}
