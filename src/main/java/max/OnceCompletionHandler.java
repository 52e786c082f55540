/*
 * A completion node for a job that forwards the completion cause to a wrapped callback at most
 * once. An atomic flag makes repeated or concurrent invocations after the first do nothing.
 */
package max;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

/**
 * A handler wrapper that guarantees that the given [handler] is
 * called at most once.
 */
public final class OnceCompletionHandler extends JobHandlerNode<CoroutineJob> {
  /**
   * Bound to the field named _invoked, which must stay a volatile int with that exact name or
   * newUpdater fails during class initialisation.
   */
  public static final AtomicIntegerFieldUpdater INVOKED_UPDATER;
  static {
    AtomicIntegerFieldUpdater atomicIntegerFieldUpdater = AtomicIntegerFieldUpdater.newUpdater(
        OnceCompletionHandler.class, "_invoked");
    INVOKED_UPDATER = atomicIntegerFieldUpdater;
  }

  private volatile int _invoked;

  public final Function1<Throwable, Unit> handler;

  public OnceCompletionHandler(CoroutineJob job, Function1<? super Throwable, Unit> handler) {
    super(job);
    this.handler = (Function1)handler;

    this._invoked = 0;
  }

  @Override
  public Object invoke(Object cause) {
    // The generic Function1 entry point casts the argument to Throwable, delegates, and returns
    // Unit.
    invoke((Throwable) cause);
    return Unit.INSTANCE;
  }

  @Override
  public void invoke(Throwable cause) {
    // Only the caller that changes the flag from 0 to 1 runs the handler; nothing resets the flag.
    if (INVOKED_UPDATER.compareAndSet(this, 0, 1)) {
      this.handler.invoke(cause);
    }
  }
}
