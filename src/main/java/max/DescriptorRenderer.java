/*
 * Stateless Function1 singleton that turns a CallableDescriptor into one debug line: its default
 * rendering, then " | ", then its mapped JVM signature string.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
public final class DescriptorRenderer extends Lambda implements Function1 {
    public static final DescriptorRenderer INSTANCE = new DescriptorRenderer();

    public DescriptorRenderer() {
        super(1);
    }

    @Override
    public Object invoke(Object obj) {
        CallableDescriptor descriptor = (CallableDescriptor) obj;
        // A null argument fails here, before any rendering, and the exception names the parameter
        // "descriptor".
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        StringBuilder sb = new StringBuilder();
        String rendered = DescriptorRenderers.DEFAULT.render(descriptor);
        JvmSignatures signatures = JvmSignatures.INSTANCE;
        sb.append(rendered);
        sb.append(" | ");
        sb.append(JvmSignatures.mapSignature(descriptor).asString());
        return sb.toString();
    }
}
