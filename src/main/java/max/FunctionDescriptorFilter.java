/*
 * A one-argument Kotlin lambda, shared through INSTANCE, that accepts a descriptor only when
 * FunctionDescriptors.isEligible passes and DescriptorResolver.findFirst finds a match for a
 * HasKeyPredicate built from that same descriptor.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
public final class FunctionDescriptorFilter extends Lambda implements Function1 {
    public static final FunctionDescriptorFilter INSTANCE = new FunctionDescriptorFilter();

    @Override
    public Object invoke(Object o) {
        CallableDescriptor2 descriptor = (CallableDescriptor2) o;
        Intrinsics.checkNotNullParameter(descriptor, "it");
        DescriptorFlags flags = DescriptorFlags.DEFAULT;
        // The argument must be usable as both CallableDescriptor2 and v43, or a cast throws
        // ClassCastException.
        v43 functionDescriptor = (v43) descriptor;
        Intrinsics.checkNotNullParameter(functionDescriptor, "functionDescriptor");
        return FunctionDescriptors.isEligible(functionDescriptor) && DescriptorResolver.findFirst(functionDescriptor, false, new HasKeyPredicate(functionDescriptor), 1) != null;
    }

    public FunctionDescriptorFilter() {
        super(1);
    }
}
