/*
 * Adapts a CallbackHost.Callback to Runnable, so running it just calls execute.
 */
package max;

public final class CallbackRunner implements Runnable {
   public final CallbackHost.Callback callback;

   public CallbackRunner(CallbackHost.Callback callback) {
      this.callback = callback;
   }

   @Override
   public final void run() {
      this.callback.execute();
   }
}
