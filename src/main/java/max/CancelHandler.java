/*
 * Reacts to job cancellation by subscribing the held JobController to a channel observer, and
 * passes child cancellations straight to that controller.
 */
package max;

import kotlin.Unit;

// Handler for async function cancellations
public final class CancelHandler extends ScopedStateHolder<JobController> implements CancellableHandle {

  public CancelHandler(JobController state, ChannelObserver channelObserver) {
    super(state);
    this.channelObserver = channelObserver;
  }
  
  
  @Override
  public boolean childCancelled(Throwable throwable) {
    return state.childCancelled(throwable);
  }

  @Override
  public Object invoke(Object cause) {
    // The cancel cause is cast to Throwable, and Unit is returned as the Kotlin function callback
    // expects.
    onCancelled((Throwable) cause);
    return Unit.INSTANCE;
  }
  
  @Override
  public void onCancelled(final Throwable throwable) {
    // The throwable is not consulted, so any cancellation leads to the same subscription.
    channelObserver.subscribe(state);
  }
  public final ChannelObserver channelObserver;


}
