package max;

public final class CallStateInitializer extends vx2 implements ow2 {
  public CallStateInitializer(kl4 component, jm4 qualifier, ow2 parameters) {
    super(0);
    this.component = component;
  }

  public final kl4 component;

  @Override
  public final Object j() {
    // Resolves ChatViewModel from the component's Koin container; the qualifier and parameters are
    // not used.
    return this.component.getKoin().a.a().a(fy2.a(ChatViewModel.class), null, null);
  }
}
