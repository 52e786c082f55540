package max;

public final class UnitLambda extends KotlinLambda implements Function0 {
  /**
   * Shared no-argument lambda that does nothing and returns Unit.
   */
  public static final UnitLambda instance = new UnitLambda();
  
  @Override
  public Object invoke() {
    return Unit.INSTANCE;
  }
  
  public UnitLambda() {
    super(0);
  }
}
