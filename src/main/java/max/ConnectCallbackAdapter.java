package max;

/**
 * Implementation of {@link ConnectCallback} that forwards connection results to a parent
 * {@link ConnectionManager}. Does not implement {@link #onStateChanged(int)}
 * or {@link #onCompleted()}
 */
public class ConnectCallbackAdapter implements ConnectCallback {
    public final ConnectionManager target;

    public ConnectCallbackAdapter(ConnectionManager target) {
        this.target = target;
    }

    @Override
    public void onSuccess() {
        // When the target is disabled, a success only clears the in-progress flags and onConnected
        // is skipped.
        if (target.enabled) {
            target.onConnected();
        } else {
            target.connecting = false;
            target.reconnecting = false;
        }
    }

    @Override
    public void onFailure(Exception e) {
        // Only a ServerErrorException with a non-null error clears the flags quietly. Any other
        // failure, including a null e, goes to onConnectFailed.
        if (e instanceof ServerErrorException && ((ServerErrorException)e).error != null) {
            target.connecting = false;
            target.reconnecting = false;
        } else {
            target.onConnectFailed();
        }
    }

    @Override
    public void onStateChanged(int state) {
        // No-op
    }

    @Override
    public void onCompleted() {
        // No-op
    }

    @Override
    public void onNonFatalError(Exception e) {
        // No-op
    }
}
