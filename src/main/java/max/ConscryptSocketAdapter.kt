package max

import javax.net.ssl.SSLSocket
import org.conscrypt.Conscrypt

/**
 * Acts only on sockets Conscrypt recognises; other sockets are left untouched.
 */
class ConscryptSocketAdapter : SocketAdapter {
  override fun isSupported(sslSocket: SSLSocket): Boolean = Conscrypt.isConscrypt(sslSocket)

  override fun isAlpnSupported(): Boolean = ConscryptPlatform.isAvailable

  override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
    // Non-Conscrypt sockets report no negotiated protocol.
    if (!isSupported(sslSocket)) return null

    return Conscrypt.getApplicationProtocol(sslSocket)
  }

  override fun configureTlsExtensions(
      sslSocket: SSLSocket,
      hostname: String?,
      protocols: List<Protocol>
  ) {
    if (isSupported(sslSocket)) {
      Conscrypt.setUseSessionTickets(sslSocket, true)

      val names = Platform.alpnProtocolNames(protocols)
      Conscrypt.setApplicationProtocols(sslSocket, names.toTypedArray<String>())
    }
  }

  companion object {
    @JvmField
    val FACTORY: SocketAdapterFactory.Factory = object : SocketAdapterFactory.Factory {
      // && short-circuits, so isConscrypt is only called once availability is confirmed.
      override fun matchesSocket(sslSocket: SSLSocket): Boolean =
        ConscryptPlatform.isAvailable && Conscrypt.isConscrypt(sslSocket)

      override fun create(sslSocket: SSLSocket): SocketAdapter = ConscryptSocketAdapter()
    }
  }
}
