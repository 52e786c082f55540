package max;

public final class DescriptorLabelFormatter extends Lambda implements Function1 {
  public static final DescriptorLabelFormatter INSTANCE = new DescriptorLabelFormatter();

  @Override
  public Object invoke(Object o) {
    DescriptorNode descriptor = (DescriptorNode) o;
    // descriptor must not be null.
    Intrinsics.e(descriptor, "descriptor");

    StringBuilder sb = new StringBuilder();
    // Output is the rendered descriptor, then " | ", then its mapped signature.
    sb.append(DescriptorTextRenderer.SHARED.render(descriptor));
    sb.append(" | ");
    SignatureMapper helper = SignatureMapper.INSTANCE;
    sb.append(SignatureMapper.mapSignature(descriptor).asString());
    return sb.toString();
  }

  public DescriptorLabelFormatter() {
    super(1);
  }
}
