/*
 * A singleton one-argument function that turns a descriptor node into a label. The label is its
 * rendered text, a " | " separator, then its mapped signature string, giving "R | S" for rendered
 * text R and signature S.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
public final class DescriptorLabelFormatter extends Lambda implements Function1 {
  public static final DescriptorLabelFormatter INSTANCE = new DescriptorLabelFormatter();

  @Override
  public Object invoke(Object o) {
    DescriptorNode descriptor = (DescriptorNode) o;
    Intrinsics.checkNotNullParameter(descriptor, "descriptor");

    StringBuilder sb = new StringBuilder();
    sb.append(DescriptorTextRenderer.SHARED.render(descriptor));
    sb.append(" | ");
    SignatureMapper helper = SignatureMapper.INSTANCE;
    sb.append(SignatureMapper.mapSignature(descriptor).asString());
    return sb.toString();
  }

  public DescriptorLabelFormatter() {
    // Arity 1 matches the Function1 interface.
    super(1);
  }
}
