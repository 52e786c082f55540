/*
 * Zero-argument function that does nothing and returns Unit; the shared INSTANCE fills callback
 * slots that need no action.
 */
package max;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;
public final class NoOpAction extends Lambda implements Function0 {
  public static final NoOpAction INSTANCE = new NoOpAction();

  @Override
  public Object invoke() {
    return Unit.INSTANCE;
  }

  public NoOpAction() {
    super(0);
  }
}
