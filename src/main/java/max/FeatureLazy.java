/*
 * Function0 that, each time it is invoked, resolves a ContactsSyncer from the Koin root scope of
 * the stored component, so it can serve as a lazy initializer.
 */
package max;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
public final class FeatureLazy extends Lambda implements Function0 {
   public final KoinComponent scope;

   /**
    * The qualifier and parameters are accepted but not stored; only the component is kept.
    */
   public FeatureLazy(KoinComponent component, Qualifier qualifier, Function0 parameters) {
      super(0);
      this.scope = component;
   }

   @Override
   public final Object invoke() {
      return this.scope.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(ContactsSyncer.class), null, null);
   }
}
