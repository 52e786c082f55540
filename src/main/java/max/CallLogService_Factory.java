/*
 * Koin definition that builds a new CallLogService on each invoke. The scope and parameters are
 * cast but never checked for null or used.
 */
package max;

import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;
public final class CallLogService_Factory extends Lambda implements Function2 {
  public static final CallLogService_Factory INSTANCE = new CallLogService_Factory();
  
  public CallLogService_Factory() {
    super(2);
  }
  
  @Override
  public Object invoke(Object o, Object o2) {
    Scope scope = (Scope) o;
    DefinitionParameters parameters = (DefinitionParameters) o2;
    return new CallLogService();
  }
}
