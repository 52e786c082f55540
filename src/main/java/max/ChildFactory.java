/*
 * No-argument Kotlin function that builds a new ScopeHolder.Child bound to the held ScopeHolder on
 * each invoke.
 */
package max;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
public final class ChildFactory extends Lambda implements Function0 {
  public final ScopeHolder holder;

  public ChildFactory(ScopeHolder holder2) {
    super(0);
    this.holder = holder2;
  }

  @Override
  public Object invoke() {
    return new ScopeHolder.Child<>(this.holder);
  }
}
