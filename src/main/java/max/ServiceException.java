package max;

public class ServiceException extends Exception {
   public ServiceException(ServiceException.ErrorType errorType) {
      super();
   }

   public ServiceException(String message, ServiceException.ErrorType errorType) {
      super(message);
   }

   /**
    * Kinds of service failure a caller reports when building this exception.
    */
   public static enum ErrorType {
      BAD_CONFIG,
      UNAVAILABLE,
      TOO_MANY_REQUESTS;
   }
}
