package max;

/**
 * Clears Android's DNS resolution cache TTL values in a static initialiser.
 *
 * Don't assume that this class is instantiated, since it might not be.
 */
public class NetworkTtlConfigurator extends NetworkConfigurator {

    public static NetworkTtlConfigurator instance;

    public static TaggedLogger LOG = new TaggedLogger(NetworkTtlConfigurator.class);

    // Initialise the TTL values
    static {
        try {
            // Clear TTL values for the DNS cache
            System.setProperty("networkaddress.cache.ttl", "0");
            System.setProperty("networkaddress.cache.negative.ttl", "0");
        } catch (Exception e) {
            LOG.errorWithStack("Failed to clear configured Android TTL", e);
        }
    }
}
