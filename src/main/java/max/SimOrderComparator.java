/*
 * Orders BusinessSim objects by BusinessSimOrder.compareOrder, treating a null result as equal
 * (0); both raw arguments are cast to BusinessSim.
 */
package max;

import java.util.Comparator;

public final class SimOrderComparator<T> implements Comparator {
  public static final SimOrderComparator INSTANCE = new SimOrderComparator<>();

  @Override
  public int compare(Object a, Object b) {
    Integer order = BusinessSimOrder.compareOrder((BusinessSim) a, (BusinessSim) b);
    return order != null ? order.intValue() : 0;
  }
}
