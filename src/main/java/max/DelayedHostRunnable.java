/*
 * Runnable that, when run, calls execute on the target reached through its host's owner.
 */
package max;

public final class DelayedHostRunnable implements Runnable {
  public final DelayedHost host;

  public DelayedHostRunnable(DelayedHost host) {
    this.host = host;
  }

  @Override
  public final void run() {
    this.host.owner.target.execute();
  }
}
