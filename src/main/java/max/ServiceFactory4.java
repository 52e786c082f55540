/*
 * Two-argument function object that ignores its arguments and builds a new ModuleService on every
 * invoke. A single INSTANCE is shared.
 */
package max;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;
public final class ServiceFactory4 extends Lambda
  implements Function2
{
  public static final ServiceFactory4 INSTANCE = new ServiceFactory4();
  
  @Override
  public Object invoke(Object receiver, Object parameters)
  {
    return new ModuleService();
  }
  
  public ServiceFactory4()
  {
    super(2);
  }
}
