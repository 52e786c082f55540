package max;

import com.cysadex.im.IMShutdownHandler;

/**
 * Definition lambda taking scope and parameters. Both are ignored, and each call builds a new
 * IMShutdownHandler.
 */
public final class ImShutdownHandlerFactory extends Lambda implements Function2 {
  public static final ImShutdownHandlerFactory INSTANCE = new ImShutdownHandlerFactory();
  @Override
  public Object invoke(Object receiver, Object params) {
    KoinScope scope = (KoinScope) receiver;
    KoinParameters it = (KoinParameters) params;
    Intrinsics.e(scope, "$receiver");
    Intrinsics.e(it, "it");
    return new IMShutdownHandler();
  }

  public ImShutdownHandlerFactory() {
    super(2);
  }
}
