/*
 * A zero-argument function whose invoke returns Unit.INSTANCE; ZERO and ONE are the two shared
 * instances and behave the same.
 */
package max;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;
public final class UnitProvider extends Lambda implements Function0 {
  public static final UnitProvider ONE;
  public static final UnitProvider ZERO;
  public final int index;

  static {
    ZERO = new UnitProvider(0);
    ONE = new UnitProvider(1);
  }

  public UnitProvider(int i) {
    super(0);
    this.index = i;
  }

  @Override
  public final Object invoke() {
    int i = this.index;
    if (i == 0) {
      return Unit.INSTANCE;
    }
    if (i == 1) {
      return Unit.INSTANCE;
    }
    // Any index other than 0 or 1 throws a NullPointerException.
    throw null;
  }
}
