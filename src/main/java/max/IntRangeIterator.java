/*
 * Iterates integers from start to end inclusive by step, counting up or down depending on the sign
 * of step.
 */
package max;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

public final class IntRangeIterator extends IntIterator {
  public final int step;
  public final int end;
  public boolean hasMore;
  public int nextValue;
  
  public IntRangeIterator(int start, int end, int step) {
    this.step = step;
    this.end = end;
    
    hasMore = this.step > 0 ? start <= end : start >= end;
    
    nextValue = !hasMore ? end : start;
  }
  
  @Override
  public int nextInt() {
    int value = nextValue;
    // The end value is returned once and then clears hasMore; an empty range such as start 5, end
    // 3, step 1 begins at end with hasMore false and throws NoSuchElementException.
    if (value == end) {
      if (!hasMore) throw new NoSuchElementException();
      hasMore = false;
    } else {
      nextValue = value + step;
    }
    return value;
  }
  
  @Override
  public boolean hasNext() {
    return hasMore;
  }
}
