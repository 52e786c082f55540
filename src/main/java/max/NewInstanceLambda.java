package max;

public final class NewInstanceLambda extends KotlinLambda implements TwoArgFunction {
  public static final NewInstanceLambda instance = new NewInstanceLambda();
  
  public NewInstanceLambda() {
    super(2);
  }
  
  @Override
  public Object invoke(Object o, Object o2) {
    KoinScope scope = (KoinScope) o;
    KoinParameters parameters = (KoinParameters) o2;
    return new CallLogService();
  }
}
