/*
 * Zero-argument Kotlin function that builds, on each invoke, an error type recording that the
 * erased upper bound of a type parameter could not be computed.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
public final class ErrorTypeParameterSupplier extends Lambda implements Function0 {
  public final TypeParameterDescriptor typeParameter;

  public ErrorTypeParameterSupplier(TypeParameterDescriptor typeParameter) {
    super(0);
    this.typeParameter = typeParameter;
  }

  @Override
  public Object invoke() {
    // The message wraps the type parameter's string form in backquotes.
    ErrorType errorType = ErrorUtils.createErrorType("Can't compute erased upper bound of type parameter `" + this.typeParameter + '`');
    // Throws if createErrorType returned null.
    Intrinsics.checkNotNullExpressionValue(errorType, "ErrorUtils.createErrorTy\u2026 type parameter `$this`\")");
    return errorType;
  }
}
