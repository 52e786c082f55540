/*
 * Lets OkHttp set session tickets and ALPN protocol names on Conscrypt-backed sockets and read
 * back the negotiated protocol. The factory first checks that Conscrypt is supported and owns the
 * socket, then creates an adapter whose every call re-checks the socket.
 */
package max

import javax.net.ssl.SSLSocket
import org.conscrypt.Conscrypt
import okhttp3.Protocol
import okhttp3.internal.platform.ConscryptPlatform
import okhttp3.internal.platform.Platform
import okhttp3.internal.platform.android.DeferredSocketAdapter
import okhttp3.internal.platform.android.SocketAdapter

class ConscryptSocketAdapter : SocketAdapter {
  override fun matchesSocket(sslSocket: SSLSocket): Boolean = Conscrypt.isConscrypt(sslSocket)

  override fun isSupported(): Boolean = ConscryptPlatform.isSupported

  override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
    // Sockets from another provider yield null instead of being passed to Conscrypt.
    if (!matchesSocket(sslSocket)) return null

    return Conscrypt.getApplicationProtocol(sslSocket)
  }

  override fun configureTlsExtensions(
      sslSocket: SSLSocket,
      hostname: String?,
      protocols: List<Protocol>
  ) {
    // Non-Conscrypt sockets are left untouched.
    if (matchesSocket(sslSocket)) {
      Conscrypt.setUseSessionTickets(sslSocket, true)

      val names = Platform.alpnProtocolNames(protocols)
      Conscrypt.setApplicationProtocols(sslSocket, names.toTypedArray<String>())
    }
  }

  companion object {
    @JvmField
    val FACTORY: DeferredSocketAdapter.Factory = object : DeferredSocketAdapter.Factory {
      // The `&&` short-circuits, so the socket is never inspected when the Conscrypt platform is
      // unsupported.
      override fun matchesSocket(sslSocket: SSLSocket): Boolean =
        ConscryptPlatform.isSupported && Conscrypt.isConscrypt(sslSocket)

      override fun create(sslSocket: SSLSocket): SocketAdapter = ConscryptSocketAdapter()
    }
  }
}
