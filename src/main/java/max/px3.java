/*
 * Settles a race between one T call and one X call through the atomic _decision field: 0 means
 * undecided, 1 means X claimed it first, and 2 means T did. The side that loses takes the other
 * path. A second T after T, or a second X after X, throws.
 */
package max;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public final class px3<T>
  extends xz3<T>
{
  /**
   * Updater that compare-and-sets _decision without locking.
   */
  public static final AtomicIntegerFieldUpdater p = AtomicIntegerFieldUpdater.newUpdater(px3.class, "_decision");
  private volatile int _decision = 0;
  
  public px3(sv2 context, qv2<? super T> continuation)
  {
    super(context, continuation);
  }
  
  @Override
  public void T(Object state)
  {
    boolean resumed;
    while (true)
    {
      int decision = _decision;
      resumed = false;
      if (decision != 0)
      {
        if (decision != 1) {
          throw new IllegalStateException("Already resumed".toString());
        }
        break;
      }
      // Winning 0 to 2 means X has not run yet, so T returns and leaves the state for X. A failed
      // CAS rereads and retries.
      if (p.compareAndSet(this, 0, 2))
      {
        resumed = true;
        break;
      }
    }
    if (resumed) {
      return;
    }
    // X claimed the field first, so the state is handed on through oz3.b instead.
    oz3.b(it2.w1(o), jt3.I0(state, o), null, 2);
  }
  
  public final Object X()
  {
    boolean suspended;
    while (true)
    {
      int decision = _decision;
      suspended = false;
      if (decision != 0)
      {
        if (decision != 2) {
          throw new IllegalStateException("Already suspended".toString());
        }
        break;
      }
      // Winning 0 to 1 makes X return vv2.COROUTINE_SUSPENDED, and a later T takes the oz3.b path.
      if (p.compareAndSet(this, 0, 1))
      {
        suspended = true;
        break;
      }
    }
    if (suspended) {
      return vv2.COROUTINE_SUSPENDED;
    }
    // T ran first, so the state is read from x() through qy3.a. Field a of a bx3 is rethrown, and
    // any other state is returned.
    Object state = qy3.a(x());
    if (state instanceof bx3) {
      throw px3.<RuntimeException>sneakyThrow(((bx3)state).a);
    }
    return state;
  }
  
  @Override
  public void i(Object state)
  {
    T(state);
  }
  
  // Rethrows any throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E
  {
    throw (E)thrown;
  }
}
