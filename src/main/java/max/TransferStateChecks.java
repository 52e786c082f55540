/*
 * Checks whether the work behind a Disposable was cancelled, finished, or should be retried.
 */
package max;

import io.reactivex.disposables.Disposable;
public abstract interface TransferStateChecks
{
  public abstract boolean isCancelled(Disposable disposable);
  
  public abstract boolean isFinished(Disposable disposable);
  
  public abstract boolean shouldRetry(Disposable disposable);
}
