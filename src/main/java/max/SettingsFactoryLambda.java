package max;

public final class SettingsFactoryLambda extends KotlinLambda implements TwoArgFunction {
  public static final SettingsFactoryLambda instance = new SettingsFactoryLambda();
  
  public SettingsFactoryLambda() {
    super(2);
  }
  
  
  @Override
  public Object invoke(Object o, Object o2) {
    KoinScope scope = (KoinScope) o;
    KoinParameters parameters = (KoinParameters) o2;
    // Parameters are unused. Each call builds a new store from the Android context held by the
    // scope.
    return new PpsDataStore(GlobalKoin.androidContext(scope));
  }
}
