package max;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.util.DNSUtil;

/**
 * The chat connection's configuration: Smack's configuration for a domain whose server is looked
 * up by DNS (SRV) within a time limit, plus the TLS choice and the SSL context that holds the
 * pinned certificates.
 */
public class ConnectionConfig extends ConnectionConfiguration {
    public final DNSUtil.HostAddress serverAddress;
    public boolean tlsEnabled = true;
    /** Null means the default trust. */
    public SSLContext customSSLContext;

    /** Throws TimeoutException when the lookup takes longer than timeoutMs. */
    public ConnectionConfig(String domain, int timeoutMs) throws Exception {
        this(domain, resolve(domain, timeoutMs));
    }

    private ConnectionConfig(String domain, DNSUtil.HostAddress address) {
        super(address.getHost(), address.getPort(), domain);
        serverAddress = address;
    }

    static DNSUtil.HostAddress resolve(final String domain, int timeoutMs) throws Exception {
        FutureTask<DNSUtil.HostAddress> lookup = new FutureTask<>(() -> DNSUtil.resolveXMPPDomain(domain));
        Thread thread = new Thread(lookup, "DNS " + domain);
        thread.setDaemon(true);
        thread.start();
        try {
            return lookup.get(timeoutMs, TimeUnit.MILLISECONDS);
        } finally {
            lookup.cancel(true);
        }
    }

    public List<DNSUtil.HostAddress> getServerAddresses() {
        return Collections.singletonList(serverAddress);
    }
}
