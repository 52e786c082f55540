package max;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
public final class MailboxManagerBroadcastSenderProvider extends Lambda implements Function0 {
   public final KoinComponent component;

   public MailboxManagerBroadcastSenderProvider(KoinComponent component, Qualifier qualifier, Function0 parameters) {
      super(0);
      this.component = component;
   }

   @Override
   public final Object invoke() {
      // Resolves the BroadcastSender from the Koin root scope on first use. The qualifier and
      // parameters are ignored.
      return this.component.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(BroadcastSender.class), null, null);
   }
}
