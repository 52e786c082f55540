package max

import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

/**
 * Socket adapter for the given SSL socket class.
 */
internal class LegacySslSocketAdapter internal constructor(
    sslSocketClass: Class<in SSLSocket>, sslSocketFactoryClass: Class<in SSLSocketFactory>,
    paramClass: Class<*>
) : SocketAdapter(sslSocketClass) {

    /**
     * An empty companion lets extensions be declared on LegacySslSocketAdapter.Companion.
     */
    companion object
}
