/*
 * Keeps one privacy manager per connection. A static block registers a creation listener, so each
 * connection created after this class loads gets an instance. Each instance records itself in the
 * synchronized, weakly keyed map and attaches a connection listener and a packet listener. The
 * packet listener only receives IQ stanzas of type SET that carry a query element in the
 * jabber:iq:privacy namespace.
 */
package max;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.jivesoftware.smack.Connection;

public class PrivacyManager {
    public static Map<Connection, PrivacyManager> instances = Collections.synchronizedMap(new WeakHashMap());
    public Connection connection;
    public final List<PrivacyChangeListener> privacyListeners;
    
    static {
        Connection.addConnectionCreationListener(new ConnectionCreatedListener() {
            @Override
            public void onConnectionCreated(final Connection connection) {
                new PrivacyManager(connection);
            }
        });
    }
    
    private PrivacyManager(final Connection connection) {
        // Built first because the packet listener registered at the end of this constructor is
        // attached with this filter.
        this.packetFilter = new CombinedFilter(new TypeMatchFilter(IqPacket.Type.SET), new ExtensionPrivacyItemFilter("query", "jabber:iq:privacy"));
        this.privacyListeners = new ArrayList<PrivacyChangeListener>();
        this.connection = connection;
        PrivacyManager.instances.put(connection, this);
        this.connection.addConnectionListener(new PrivacyConnectionListener(this));
        this.connection.addPacketListener(new RosterResponseHandler(this), this.packetFilter);
    }
    
    public MessageFilter packetFilter;
}
