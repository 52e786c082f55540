/*
 * A checked exception tagged with an ErrorType, which names the failure as bad configuration, an
 * unavailable service or too many requests; the message may be omitted.
 */
package max;

public class ServiceException extends Exception {
   public final ServiceException.ErrorType errorType;

   public ServiceException(ServiceException.ErrorType errorType) {
      super();
      this.errorType = errorType;
   }

   public ServiceException(String message, ServiceException.ErrorType errorType) {
      super(message);
      this.errorType = errorType;
   }

   public static enum ErrorType {
      BAD_CONFIG,
      UNAVAILABLE,
      TOO_MANY_REQUESTS;
   }
}
