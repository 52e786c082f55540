package max;

public final class MailboxManagerLazy extends Lambda implements Function0 {
   public final KoinComponent component;

   public MailboxManagerLazy(KoinComponent component, Qualifier qualifier, Function0 parameters) {
      super(0);
      this.component = component;
   }

   @Override
   public final Object invoke() {
      // Resolves BroadcastManager from the Koin root scope on first use. The qualifier and
      // parameters are ignored.
      return this.component.getKoin().scopeRegistry.getRootScope().get(Reflection.a(BroadcastManager.class), null, null);
   }
}
