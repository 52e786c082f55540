/*
 * Zero-argument function that finds the contacts scope for the source context's current key and
 * resolves the query with the given options against that scope.
 */
package max;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import java.util.List;

public final class ContactListLoader
  extends Lambda
  implements Function0
{
  public final ContactsSource contactsSource;
  public final QueryOptions options;
  public final ContactQuery query;
  
  public ContactListLoader(ContactsSource contactsSource, ContactQuery query, QueryOptions options)
  {
    // Arity 0 matches Function0.
    super(0);
    this.contactsSource = contactsSource;
    this.query = query;
    this.options = options;
  }
  
  @Override
  public Object invoke()
  {
    ContactsSource source = contactsSource;
    ContactsScope scope = source.findScope(source.context.currentKey);
    List<ContactEntry> entries;
    if (scope != null) {
      entries = contactsSource.context.components.resolver.resolve(scope, query, options);
    } else {
      entries = null;
    }
    // A missing scope and a null resolver result both become an empty list, so callers always get
    // a list.
    return entries == null ? CollectionsKt.emptyList() : entries;
  }
}
