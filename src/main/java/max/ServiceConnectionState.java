package max;

/** A change in a screen's connection to the engine service. */
public interface ServiceConnectionState {
    ConnectionState getState();
}
