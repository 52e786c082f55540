package max;

import org.koin.core.scope.Scope;
import org.koin.core.parameter.DefinitionParameters;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;
public final class NewInstanceLambda extends Lambda implements Function2 {
  public static final NewInstanceLambda instance = new NewInstanceLambda();
  
  public NewInstanceLambda() {
    super(2);
  }
  
  @Override
  public Object invoke(Object o, Object o2) {
    Scope scope = (Scope) o;
    DefinitionParameters parameters = (DefinitionParameters) o2;
    return new CallLogService();
  }
}
