/*
 * Runs the follow-up to a connection attempt. On success it marks the request started and asks the
 * request's client for its remote service. A client that requires sign-in is called with the
 * request's account accessor and scopes, and nothing is called when no accessor is set. Any other
 * client is called with no account and an empty scope set. Any unsuccessful result is passed to
 * the connection entry stored under the request's key as a failure.
 */
package max;

import android.util.Log;

import java.util.Collections;

public final class ConnectionRunnable implements Runnable {
    public final connectionInterface.ConnectionRequest connectionRequest;
    public final ConnectionResult connectionResult;

    public ConnectionRunnable(connectionInterface.ConnectionRequest connectionRequest, ConnectionResult connectionResult) {
        this.connectionRequest = connectionRequest;
        this.connectionResult = connectionResult;
    }

    @Override // java.lang.Runnable
    public final void run() {
        connectionInterface.ConnectionRequest connectionRequest;
        if (this.connectionResult.isSuccess()) {
            connectionRequest = this.connectionRequest;
            // The flag is set before the sign-in branch checks it.
            connectionRequest.started = true;
            if (connectionRequest.client.requiresSignIn()) {
                connectionInterface.ConnectionRequest connectionRequest2 = this.connectionRequest;
                if (!connectionRequest2.started) {
                    return;
                }
                AccountAccessor accountAccessor = connectionRequest2.accountAccessor;
                if (accountAccessor != null) {
                    connectionRequest2.client.getRemoteService(accountAccessor, connectionRequest2.scopes);
                    return;
                }
                return;
            }
            try {
                connectionRequest = this.connectionRequest;
                connectionRequest.client.getRemoteService(null, Collections.emptySet());
                return;
            } catch (SecurityException e) {
                Log.e("GoogleApiManager", "Failed to get service from broker. ", e);
                connectionRequest = this.connectionRequest;
                connectionRequest.outer.connectionMap.get(connectionRequest.key).onConnectionFailed(new ConnectionResult(10));
                return;
            }
        }
        // This is reached only when the incoming result is not a success, and it forwards that
        // same result unchanged.
        connectionRequest = this.connectionRequest;
        connectionRequest.outer.connectionMap.get(connectionRequest.key).onConnectionFailed(this.connectionResult);
    }
}
