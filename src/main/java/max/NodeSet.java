package max;

import java.util.HashSet;
import java.util.Set;

/**
 * A {@link NodeContainer} with a set of nodes as storage.
 */
public class NodeSet<N> implements NodeContainer<N> {
    /**
     * Hash-based, so duplicate nodes are dropped and iteration order is unspecified.
     */
    public final Set<N> nodes = new HashSet<>();
}
