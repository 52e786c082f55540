/*
 * Zero-argument function that resolves the PpsDataStore from the root scope of the given
 * component's Koin, with no qualifier or parameters, on each invoke; NatConditionHandler wraps it
 * in a lazy value so the lookup runs once.
 */
package max;

import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
public final class SettingsLookup extends Lambda implements Function0 {

  public SettingsLookup(KoinComponent koinComponent, Qualifier qualifier, Function0 function0) {
    super(0);
    this.koinComponent = koinComponent;
  }

  @Override
  public final Object invoke() {
    return koinComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(PpsDataStore.class), null, null);
  }
  
  public final KoinComponent koinComponent;


}
