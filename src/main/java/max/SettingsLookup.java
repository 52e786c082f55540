package max;

public final class SettingsLookup extends KotlinLambda implements Function0 {

  /**
   * The qualifier and function arguments are dropped. The lookup always runs with no qualifier and
   * no parameters.
   */
  public SettingsLookup(KoinComponent koinComponent, Qualifier qualifier, Function0 function0) {
    super(0);
    this.koinComponent = koinComponent;
  }

  @Override
  public final Object invoke() {
    return koinComponent.getKoin()._scopeRegistry.getRootScope().get(Reflection.getOrCreateKotlinClass(PpsDataStore.class), null, null);
  }
  
  public final KoinComponent koinComponent;


}
