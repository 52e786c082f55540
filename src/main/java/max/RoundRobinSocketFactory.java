/*
 * Builds sockets that bypass any proxy. For a host name it rotates through the addresses DNS
 * returns by a static counter, while the overloads with a local address defer to plain Socket
 * constructors.
 */
package max;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;

import javax.net.SocketFactory;

/**
 * A custom SocketFactory that implements round-robin DNS-based load balancing.
 */
public class RoundRobinSocketFactory extends SocketFactory {

    // a (not-thread-safe) global counter for round-robin load-balancing
    public static int nextIndex;

    @Override
    public Socket createSocket(String host, final int port) throws IOException {
        Socket s = new Socket(Proxy.NO_PROXY); // this won't fail over to the other resolved addresses on failures
        InetAddress[] addrs = InetAddress.getAllByName(host);
        // The address at nextIndex modulo the count is used: with three addresses, calls 0, 1, 2,
        // 3 pick addresses 0, 1, 2, 0. The connect timeout is three times the configured one.
        s.connect(new InetSocketAddress(addrs[(nextIndex++) % addrs.length], port), 3 * ConnectionSettings.getTimeout());
        return s;
    }

    @Override
    public Socket createSocket(final String host, final int port, final InetAddress localAddress, final int localPort) throws IOException {
        // Binding a local address skips both the rotation and the proxy choice.
        return new Socket(host, port, localAddress, localPort);
    }

    @Override
    public Socket createSocket(InetAddress addr, final int port) throws IOException {
        Socket s = new Socket(Proxy.NO_PROXY);
        s.connect(new InetSocketAddress(addr, port), 3 * ConnectionSettings.getTimeout());
        return s;
    }

    @Override
    public Socket createSocket(final InetAddress host, final int port, final InetAddress localAddress, final int localPort) throws IOException {
        return new Socket(host, port, localAddress, localPort);
    }
}
