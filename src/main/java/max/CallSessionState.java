/*
 * Exposes a call session's info along with its connected, ended and on-hold flags.
 */
package max;

public interface CallSessionState extends f53 {
    xk3<?> getCallInfo();

    boolean isConnected();

    boolean isEnded();

    boolean isOnHold();
}
