/*
 * Job state with no handler list, so getList() returns null; the flag only tells active from new,
 * shown as Empty{Active} or Empty{New}.
 */
package max;

import kotlinx.coroutines.Incomplete;
import kotlinx.coroutines.NodeList;

public final class EmptyState implements Incomplete {
  public final boolean active;
  
  public EmptyState(boolean active) {
    this.active = active;
  }
  
  @Override
  public NodeList getList() {
    return null;
  }
  
  
  @Override
  public boolean isActive() {
    return active;
  }

  @Override
  public String toString() {
    return new StringBuilder("Empty{").append(active ? "Active" : "New").append('}').toString();
  }
}
