/*
 * Contract for an object holding two Dispatcher values, first and second.
 */
package max;

public interface ResultPair {
    Dispatcher getFirst();
    Dispatcher getSecond();
}
