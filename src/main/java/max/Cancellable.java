/*
 * Handle that its holder can cancel or ask for a given count.
 */
package max;

public abstract interface Cancellable
{
  public abstract void cancel();
  
  public abstract void request(long count);
}
