/*
 * Deferred lookup: each call to invoke resolves ChatViewModel in the root scope of the stored
 * component's Koin container. The result is therefore whatever that definition gives at call time,
 * not at construction.
 */
package max;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
public final class UpliftMeetingControllerChatViewModelProvider extends Lambda implements Function0 {
  public UpliftMeetingControllerChatViewModelProvider(KoinComponent component, Qualifier qualifier, Function0 parameters) {
    // Arity 0, because invoke takes no arguments.
    super(0);
    this.component = component;
  }

  public final KoinComponent component;

  @Override
  public final Object invoke() {
    // Resolves ChatViewModel from the component's Koin container; the qualifier and parameters are
    // not used.
    return this.component.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(ChatViewModel.class), null, null);
  }
}
