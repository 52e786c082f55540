package max;

public final class FeatureLazy extends Lambda implements Function0 {
   public final KoinComponent scope;

   /**
    * Resolves ContactsSyncer from the Koin root scope when invoked. The qualifier and parameters
    * are ignored.
    */
   public FeatureLazy(KoinComponent component, Qualifier qualifier, Function0 parameters) {
      super(0);
      this.scope = component;
   }

   @Override
   public final Object invoke() {
      return this.scope.getKoin().scopeRegistry.getRootScope().get(Reflection.a(ContactsSyncer.class), null, null);
   }
}
