package max;

/**
 * Returns a new ModuleService on every call and ignores the receiver and parameters.
 */
public final class ServiceFactory4 extends vx2
  implements dx2
{
  public static final ServiceFactory4 INSTANCE = new ServiceFactory4();
  
  @Override
  public Object H(Object receiver, Object parameters)
  {
    return new ModuleService();
  }
  
  public ServiceFactory4()
  {
    super(2);
  }
}
