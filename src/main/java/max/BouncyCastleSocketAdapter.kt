package max

import javax.net.ssl.SSLSocket

import org.bouncycastle.jsse.BCSSLSocket

class BouncyCastleSocketAdapter : SocketAdapter {

    override fun isSupported(sslSocket: SSLSocket): Boolean {
        return sslSocket is BCSSLSocket
    }

    override fun isAvailable() = BouncyCastleSupport.isAvailable

    override fun getApplicationProtocol(sslSocket: SSLSocket): String? {
        val alpnResult = (sslSocket as BCSSLSocket).applicationProtocol

        // An empty ALPN result is also reported as null, so callers get one value meaning no
        // protocol was negotiated.
        return if (alpnResult == "" || alpnResult == null) null else alpnResult
    }

    override fun configureProtocols(
        sslSocket: SSLSocket,
        hostname: String?,
        protocols: List<Protocol>
    ) {
        if (!isSupported(sslSocket)) {
            return
        }
        val bcSslSocket = sslSocket as BCSSLSocket
        // The parameter set is read, only its ALPN list is changed, and the whole set is assigned
        // back to the socket.
        val bcSslParameters = bcSslSocket.parameters
        bcSslParameters.setApplicationProtocols(TlsPlatform.alpnProtocolNames(protocols).toTypedArray())
        bcSslSocket.parameters = bcSslParameters
    }

    companion object {

        val Factory = object : FactorySocketAdapter.Factory {
            // Unlike the adapter's own isSupported, the factory also requires the provider to be
            // available.
            override fun isSupported(sslSocket: SSLSocket) =
                BouncyCastleSupport.isAvailable && sslSocket is BCSSLSocket

            override fun create(sslSocket: SSLSocket): SocketAdapter =
                BouncyCastleSocketAdapter()
        }
    }
}
