/*
 * An IteratorProvider that can also pick a sub-provider by int index.
 */
package max;

public interface IndexedProvider<T> extends IteratorProvider<T> {

    IteratorProvider<T> select(int index);

}
