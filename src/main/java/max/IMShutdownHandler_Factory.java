/*
 * Koin calls the shared INSTANCE as the definition lambda. invoke checks only that its two
 * arguments are not null, and throws before any handler is built if one is.
 */
package max;

import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;
import com.cysadex.im.IMShutdownHandler;

/**
 * Definition lambda taking scope and parameters. Both are ignored, and each call builds a new
 * IMShutdownHandler.
 */
public final class IMShutdownHandler_Factory extends Lambda implements Function2 {
  public static final IMShutdownHandler_Factory INSTANCE = new IMShutdownHandler_Factory();
  @Override
  public Object invoke(Object receiver, Object params) {
    Scope scope = (Scope) receiver;
    DefinitionParameters it = (DefinitionParameters) params;
    Intrinsics.checkNotNullParameter(scope, "$receiver");
    Intrinsics.checkNotNullParameter(it, "it");
    return new IMShutdownHandler();
  }

  public IMShutdownHandler_Factory() {
    // Passes arity 2, the number of arguments Function2.invoke takes.
    super(2);
  }
}
