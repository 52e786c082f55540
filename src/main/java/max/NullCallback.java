/*
 * A shared StateCallback that declares no members, reached through INSTANCE.
 */
package max;

public final class NullCallback implements StateCallback {
    public static final NullCallback INSTANCE = new NullCallback();
}
