package max;

public final class ProviderFactory
  extends vx2
  implements dx2
{
  public static final ProviderFactory INSTANCE = new ProviderFactory();
  
  @Override
  public Object H(Object receiver, Object parameters)
  {
    om4 scope = (om4)receiver;
    // Builds a new ContactsRepository per call, taking ContactsDataSource from the same scope.
    return new ContactsRepository(jt3.k(scope), (ContactsDataSource)scope.a(fy2.a(ContactsDataSource.class), null, null));
  }
  
  public ProviderFactory()
  {
    super(2);
  }
}
