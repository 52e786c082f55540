/*
 * Lets OkHttp's Android platform layer handle BouncyCastle JSSE sockets, reading and setting ALPN
 * through BCSSLSocket's own API. The Factory lets a DeferredSocketAdapter create an adapter once a
 * matching socket appears and the provider is available.
 */
package max

import javax.net.ssl.SSLSocket

import org.bouncycastle.jsse.BCSSLSocket
import okhttp3.Protocol
import okhttp3.internal.platform.BouncyCastlePlatform
import okhttp3.internal.platform.Platform
import okhttp3.internal.platform.android.DeferredSocketAdapter
import okhttp3.internal.platform.android.SocketAdapter

class BouncyCastleSocketAdapter : SocketAdapter {

    override fun matchesSocket(sslSocket: SSLSocket): Boolean {
        return sslSocket is BCSSLSocket
    }

    /**
     * This reports whether the platform is available, not whether a given socket matches.
     */
    override fun isSupported() = BouncyCastlePlatform.isSupported

    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        val alpnResult = (sslSocket as BCSSLSocket).applicationProtocol

        // Empty and null both mean that no protocol was negotiated, so callers get null in either
        // case.
        return if (alpnResult == "" || alpnResult == null) null else alpnResult
    }

    override fun configureTlsExtensions(
        sslSocket: SSLSocket,
        hostname: String?,
        protocols: List<Protocol>
    ) {
        // Other socket types are left unchanged, and the hostname is not used.
        if (!matchesSocket(sslSocket)) {
            return
        }
        val bcSslSocket = sslSocket as BCSSLSocket
        // The parameters are read, given the ALPN names, and then assigned back so the socket
        // takes up the change.
        val bcSslParameters = bcSslSocket.parameters
        bcSslParameters.setApplicationProtocols(Platform.alpnProtocolNames(protocols).toTypedArray())
        bcSslSocket.parameters = bcSslParameters
    }

    companion object {

        val Factory = object : DeferredSocketAdapter.Factory {
            // Unlike the adapter's own matchesSocket, the factory also requires the provider to be
            // available.
            override fun matchesSocket(sslSocket: SSLSocket) =
                BouncyCastlePlatform.isSupported && sslSocket is BCSSLSocket

            override fun create(sslSocket: SSLSocket): SocketAdapter =
                BouncyCastleSocketAdapter()
        }
    }
}
