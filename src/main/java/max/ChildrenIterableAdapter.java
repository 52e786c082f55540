/*
 * Supplies the overridden descriptors of a CallableDescriptor2 node as that node's children. When
 * unwrapFirst is set, it switches to the node's getOriginal() before reading them.
 */
package max;

import kotlin.collections.CollectionsKt;

import java.util.Collection;

public final class ChildrenIterableAdapter<N>
  implements NeighborProvider
{
  public final boolean unwrapFirst;

  public ChildrenIterableAdapter(boolean unwrapFirst)
  {
    this.unwrapFirst = unwrapFirst;
  }
  
  @Override
  public Iterable children(Object node)
  {
    CallableDescriptor2 descriptor = (CallableDescriptor2)node;
    if (unwrapFirst)
    {
      if (descriptor != null) {
        descriptor = descriptor.getOriginal();
      } else {
        descriptor = null;
      }
    }
    Collection collection;
    if (descriptor != null)
    {
      collection = descriptor.getOverriddenDescriptors();
      if (collection != null) {
        return collection;
      }
    }
    // Reached for a null node, a null original or a null overridden collection, so children never
    // returns null.
    collection = CollectionsKt.emptyList();
    return collection;
  }
}
