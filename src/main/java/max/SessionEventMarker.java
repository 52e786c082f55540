/*
 * Interface with no methods; implementing it only tags a type.
 */
package max;

public interface SessionEventMarker {
}
