/*
 * Koin definition lambda for ContactsRepository: invoke treats its receiver as the Koin Scope,
 * takes the Android context from it and resolves ContactsDataSource from that same scope; the
 * parameters argument is never read.
 */
package max;

import org.koin.android.ext.koin.ModuleExtKt;
import org.koin.core.scope.Scope;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;
public final class ContactsRepository_Factory
  extends Lambda
  implements Function2
{
  public static final ContactsRepository_Factory INSTANCE = new ContactsRepository_Factory();
  
  @Override
  public Object invoke(Object receiver, Object parameters)
  {
    Scope scope = (Scope)receiver;
    // Builds a new ContactsRepository per call, taking ContactsDataSource from the same scope.
    return new ContactsRepository(ModuleExtKt.androidContext(scope), (ContactsDataSource)scope.get(Reflection.getOrCreateKotlinClass(ContactsDataSource.class), null, null));
  }
  
  public ContactsRepository_Factory()
  {
    // Arity 2: the receiver scope and the definition parameters.
    super(2);
  }
}
