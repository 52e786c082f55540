/*
 * A Typed2 that also exposes a Worker through getWorker.
 */
package max;

public abstract interface WorkerProvider
  extends Typed2
{
  public abstract Worker getWorker();
}
