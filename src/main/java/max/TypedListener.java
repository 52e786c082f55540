/*
 * Marker interface that extends Configurable and declares nothing of its own.
 */
package max;

public interface TypedListener extends Configurable {}
