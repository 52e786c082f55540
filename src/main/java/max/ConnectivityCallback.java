package max;

/**
 * After a connectivity change the session is logged in again if needed; once it is, messages
 * queued while offline are sent.
 */
public final class ConnectivityCallback implements ImSessionManager.ResultListener {
    public final ImSessionManager session;

    public ConnectivityCallback(ImSessionManager session) {
        this.session = session;
    }

    @Override
    public void onResult(ResultCode resultCode) {
        ImSessionManager.LOG.info("Login after connectivity change: " + resultCode);
        if (resultCode.isSuccess()) {
            session.scheduleQueueSend();
        }
    }
}
