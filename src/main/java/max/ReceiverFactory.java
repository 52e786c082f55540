package max;

/**
 * Definition lambda whose scope and parameters are ignored. Each call returns a new
 * PhoneNumberFormatter.
 */
public final class ReceiverFactory extends Lambda implements Function2 {
  public static final ReceiverFactory INSTANCE = new ReceiverFactory();
  @Override
  public Object invoke(Object receiver, Object params) {
    KoinScope scope = (KoinScope) receiver;
    KoinParameters it = (KoinParameters) params;
    Intrinsics.e(scope, "$receiver");
    Intrinsics.e(it, "it");
    return new PhoneNumberFormatter();
  }

  public ReceiverFactory() {
    super(2);
  }
}
