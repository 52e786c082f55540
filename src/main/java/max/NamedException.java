/*
 * Subclass of BaseException that carries only a message.
 */
package max;

public class NamedException extends BaseException {
   public NamedException(String message) {
      super(message);
   }
}
