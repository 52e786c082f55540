/*
 * Function0 that, on each invoke, fetches the ServiceDependency instance from the Koin root scope
 * of the stored component, passing no qualifier and no parameters.
 */
package max;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
/**
 * Resolves a {@link ServiceDependency} from the root scope of Koin when invoked.
 */
public final class ZoomServiceFactory extends Lambda implements Function0 {
  public final KoinComponent koinComponent;

  @Override
  public final Object invoke() {
    return koinComponent.getKoin().getScopeRegistry().getRootScope()
        .get(Reflection.getOrCreateKotlinClass(ServiceDependency.class), null, null);
  }

  public ZoomServiceFactory(KoinComponent koinComponent, Qualifier qualifier, Function0 function0) {
    // super(0) sets the lambda's arity to zero, matching Function0.
    super(0);
    this.koinComponent = koinComponent;
  }
}
