/*
 * No-argument Kotlin function that returns the held ScopeHolder's getProxy() result each time it
 * is invoked.
 */
package max;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
public final class ProxyGetter extends Lambda implements Function0 {
  public final ScopeHolder holder;

  public ProxyGetter(ScopeHolder holder2) {
    super(0);
    this.holder = holder2;
  }

  @Override
  public Object invoke() {
    return this.holder.getProxy();
  }
}
