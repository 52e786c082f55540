/*
 * Bare storage for a buffer: an object array with initial capacity 16, an element count and a head
 * index.
 */
package max;

public class ResizableBuffer<T> {

  public Object[] elements = new Object[16];
  public int size;
  public int head;
}
