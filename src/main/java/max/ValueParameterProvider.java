/*
 * On each invoke, fetches the value parameter at the fixed index from the descriptor's list, so
 * the lookup is deferred until called; a null entry makes the Kotlin null check throw before the
 * cast.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
public final class ValueParameterProvider extends Lambda implements Function0 {
    public final CallableDescriptor2 descriptor;
    public final int index;

    public ValueParameterProvider(CallableDescriptor2 callableDescriptor, int i) {
        super(0);
        this.descriptor = callableDescriptor;
        this.index = i;
    }

    @Override
    public Object invoke() {
        Object obj = this.descriptor.getValueParameters().get(this.index);
        Intrinsics.checkNotNullExpressionValue(obj, "descriptor.valueParameters[i]");
        return (ValueParameterDescriptor) obj;
    }
}
