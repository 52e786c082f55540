/*
 * Base for single-value reactive sources. subscribe hands the observer to subscribeActual, c and f
 * wrap this source together with a scheduler, and the two-consumer overload adapts callbacks into
 * a ConsumerSingleObserver.
 */
package max;

import java.util.Objects;

import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.observers.ConsumerSingleObserver;

public abstract class Single<T>
  implements SingleSource<T>
{
  @Override
  public final void subscribe(SingleObserver<? super T> observer)
  {
    try
    {
      subscribeActual(observer);
      return;
    }
    catch (NullPointerException e)
    {
      throw e;
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e);
      NullPointerException failure = new NullPointerException("subscribeActual failed");
      failure.initCause(e);
      throw failure;
    }
  }
  
  public final Single<T> c(Scheduler scheduler)
  {
    return new ScheduledSingle<>(this, scheduler);
  }
  
  public final Disposable subscribe(ServiceConsumer<? super T> onSuccess, ServiceConsumer<? super Throwable> onError)
  {
    Objects.requireNonNull(onSuccess, "onSuccess is null");
    // Binding onError::accept evaluates onError here, so a null onError also fails at this point
    // with NullPointerException.
    ConsumerSingleObserver<T> observer = new ConsumerSingleObserver<T>(onSuccess::accept, onError::accept);
    subscribe(observer);
    // The returned observer is the Disposable used to stop receiving the result.
    return observer;
  }
  
  public final Single<T> f(Scheduler scheduler)
  {
    Objects.requireNonNull(scheduler, "scheduler is null");
    return new RescheduledSingle<>(this, scheduler);
  }
  
  /**
   * Subclasses deliver the value or the error to the observer here.
   */
  public abstract void subscribeActual(SingleObserver<? super T> observer);
}
