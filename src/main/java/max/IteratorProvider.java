/*
 * Declares one method handing out an Iterator over T.
 */
package max;

import java.util.Iterator;

public interface IteratorProvider<T> {
    Iterator<T> iterator();
}
