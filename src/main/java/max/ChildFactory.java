package max;

/**
 * Builds a new Child of holder on every invoke.
 */
public final class ChildFactory extends KotlinLambda implements Function0 {
  public final ScopeHolder holder;

  public ChildFactory(ScopeHolder holder2) {
    super(0);
    this.holder = holder2;
  }

  @Override
  public Object invoke() {
    return new ScopeHolder.Child<>(this.holder);
  }
}
