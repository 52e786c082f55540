/*
 * Zero-argument Kotlin lambda that does nothing and returns Unit, shared through a single static
 * instance.
 */
package max;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;
public final class UnitLambda extends Lambda implements Function0 {
  public static final UnitLambda instance = new UnitLambda();
  
  @Override
  public Object invoke() {
    return Unit.INSTANCE;
  }
  
  public UnitLambda() {
    super(0);
  }
}
