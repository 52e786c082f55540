/*
 * Two connection states, connected and disconnected.
 */
package max;

public enum ConnectionState {
    CONNECTED,
    DISCONNECTED;
}
