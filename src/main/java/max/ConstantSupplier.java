/*
 * Holds a fixed ImmediateJob and returns it as its source, yet isConstant still reports false.
 */
package max;

public final class ConstantSupplier implements SourceState {
  public final ImmediateJob source;

  public ConstantSupplier(ImmediateJob source) {
    this.source = source;
  }

  @Override
  public ImmediateJob getSource() {
    return this.source;
  }

  @Override
  public String toString() {
    return super.toString();
  }

  @Override
  public boolean isConstant() {
    return false;
  }
}
