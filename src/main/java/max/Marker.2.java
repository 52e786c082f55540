package max;

/**
 * Has no members, so implementing it adds no behaviour.
 */
public interface Marker {}
