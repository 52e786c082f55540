/*
 * Marker subtype of BaseCallback that adds no members.
 */
package max;

public interface CallbackMarker extends BaseCallback {
}
