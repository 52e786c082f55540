/*
 * Subclass of rz3 whose m always returns false, adding nothing else.
 */
package max;

public class pz3
  extends rz3
{
  @Override
  public boolean m()
  {
    return false;
  }
}
