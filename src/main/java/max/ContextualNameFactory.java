/*
 * Koin instance factory that builds a ContextualName from the fixed name and the resolver's result
 * for the container's Android Context.
 */
package max;

import org.koin.core.Koin;
import android.content.Context;

public final class ContextualNameFactory
  implements InstanceFactory
{
  public final String name;
  public final NameResolver resolver;
  
  public ContextualNameFactory(String name, NameResolver resolver)
  {
    this.name = name;
    this.resolver = resolver;
  }
  
  @Override
  public Object create(Koin container)
  {
    // The Context is fetched from the container again on every create call.
    return new ContextualName(name, resolver.resolve((Context)container.get(Context.class)));
  }
}
