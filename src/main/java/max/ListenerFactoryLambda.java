package max;

public final class ListenerFactoryLambda extends KotlinLambda implements TwoArgFunction {
  public static final ListenerFactoryLambda instance = new ListenerFactoryLambda();
  
  public ListenerFactoryLambda() {
    super(2);
  }
  
  
  @Override
  public Object invoke(Object o, Object o2) {
    KoinScope scope = (KoinScope) o;
    KoinParameters parameters = (KoinParameters) o2;
    final BrandingUtils brandingUtils = (BrandingUtils) scope.get(Reflection.getOrCreateKotlinClass(BrandingUtils.class), null, null);
    return new BrandedInstanceHolder.QuaternaryBrandHolder(brandingUtils);
  }
}
