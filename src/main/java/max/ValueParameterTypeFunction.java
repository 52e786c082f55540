/*
 * One-argument function that maps a callable descriptor to the type of its value parameter at the
 * position given by the captured parameter's index. The argument must be a CallableDescriptor2 or
 * the cast fails, and an index past the descriptor's parameter list throws from the list lookup.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
public final class ValueParameterTypeFunction extends Lambda implements Function1 {
   public final Parameter parameter;

   @Override
   public Object invoke(Object o) {
      CallableDescriptor descriptor = (CallableDescriptor2)o;
      Intrinsics.checkNotNullParameter(descriptor, "it");
      Object valueParameter = descriptor.getValueParameters().get(this.parameter.getIndex());
      Intrinsics.checkNotNullExpressionValue(valueParameter, "it.valueParameters[p.index]");
      KotlinType type = ((ValueHolder)valueParameter).getType();
      Intrinsics.checkNotNullExpressionValue(type, "it.valueParameters[p.index].type");
      return type;
   }

   public ValueParameterTypeFunction(Parameter parameter) {
      // Arity 1 for the Lambda base class.
      super(1);
      this.parameter = parameter;
   }
}
