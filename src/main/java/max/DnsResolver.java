package max;

import java.net.InetAddress;
import java.util.List;

/**
 * Resolves host names to IP addresses.
 */
public interface DnsResolver {
  /**
   * DEFAULT is one shared instance, created when the interface is initialised.
   */
  DnsResolver DEFAULT = new SystemDnsResolver();

  List<InetAddress> lookup(String hostname);
}
