/*
 * Checked exception that carries only a message.
 */
package max;

public final class ValidationException
  extends Exception
{
  public ValidationException(String msg)
  {
    super(msg);
  }
}
