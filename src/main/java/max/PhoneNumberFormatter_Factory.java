/*
 * Definition lambda whose single INSTANCE holds no fields, so it can serve every resolution.
 * Before constructing the formatter, invoke only runs the Kotlin non-null checks on its arguments.
 */
package max;

import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;
/**
 * Definition lambda whose scope and parameters are ignored. Each call returns a new
 * PhoneNumberFormatter.
 */
public final class PhoneNumberFormatter_Factory extends Lambda implements Function2 {
  public static final PhoneNumberFormatter_Factory INSTANCE = new PhoneNumberFormatter_Factory();
  @Override
  public Object invoke(Object receiver, Object params) {
    Scope scope = (Scope) receiver;
    DefinitionParameters it = (DefinitionParameters) params;
    Intrinsics.checkNotNullParameter(scope, "$receiver");
    Intrinsics.checkNotNullParameter(it, "it");
    return new PhoneNumberFormatter();
  }

  public PhoneNumberFormatter_Factory() {
    // Arity 2 matches the scope and parameters that invoke receives.
    super(2);
  }
}
