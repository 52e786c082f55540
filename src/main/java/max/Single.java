package max;

import java.util.Objects;

public abstract class Single<T>
  implements SingleProducer<T>
{
  /**
   * Any failure other than an NPE is reported and then rethrown wrapped in an NPE, so callers only
   * ever see a NullPointerException.
   */
  @Override
  public final void subscribe(SingleListener<? super T> observer)
  {
    try
    {
      subscribeActual(observer);
      return;
    }
    catch (NullPointerException e)
    {
      // NPEs are rethrown unchanged and are not reported.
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
    CallbackObserver observer = new CallbackObserver<>(onSuccess, onError);
    subscribe(observer);
    return observer;
  }
  
  public final Single<T> f(Scheduler scheduler)
  {
    Objects.requireNonNull(scheduler, "scheduler is null");
    return new RescheduledSingle<>(this, scheduler);
  }
  
  public abstract void subscribeActual(SingleListener<? super T> observer);
}
