/*
 * A watchdog timeout for a socket. When the deadline passes, the socket is closed, which ends any
 * read or write blocked on it, and timeouts are reported as SocketTimeoutException.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import okio.Okio;

public final class SocketAsyncTimeout extends WatchdogTimeout {
    public final Socket socket;

    public SocketAsyncTimeout(Socket socket) {
        super();
        Intrinsics.checkNotNullParameter(socket, "socket");
        this.socket = socket;
    }

    @Override
    public IOException newTimeoutException(IOException iOException) {
        SocketTimeoutException socketTimeoutException = new SocketTimeoutException("timeout");
        // The cause is attached only when one is given, so a null argument gives a bare timeout
        // exception.
        if (iOException != null) {
            socketTimeoutException.initCause(iOException);
        }
        return socketTimeoutException;
    }

    @Override
    public void timedOut() {
        try {
            this.socket.close();
        } catch (Exception e) {
            Logger.getLogger("okio.Okio").log(Level.WARNING, "Failed to close timed out socket " + this.socket, (Throwable) e);
        } catch (AssertionError e2) {
            if (Okio.isAndroidGetsocknameError(e2)) {
                Logger.getLogger("okio.Okio").log(Level.WARNING, "Failed to close timed out socket " + this.socket, (Throwable) e2);
                return;
            }
            throw e2;
        }
    }
}
