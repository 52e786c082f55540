/*
 * Keeps one manager per XMPP connection for the message carbons feature, and every new connection
 * gets one at creation, which advertises the feature through service discovery. enableCarbons asks
 * the server to turn carbons on and remembers success in carbonsEnabled. isCarbonsSupported checks
 * the server's advertised features.
 */
package max;
import org.jivesoftware.smack.XMPPException;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.packet.DiscoverInfo;

public class CarbonsManager {
    /**
     * Keys are held weakly, so a registered manager does not keep a dropped connection alive; the
     * map is synchronized for access from several threads.
     */
    public static Map<Connection, CarbonsManager> instances = Collections.synchronizedMap(new WeakHashMap<>());
    public volatile boolean carbonsEnabled = false;
    /**
     * When set, the session sends the enable request without waiting for the reply, and
     * CarbonsListener records the answer.
     */
    public volatile boolean manualToggle = false;
    /**
     * Weak so the manager does not pin the connection; get() yields null once the connection has
     * been collected.
     */
    public WeakReference<Connection> connectionRef;

    static {
        Connection.addConnectionCreationListener(new ConnectionCreationListener() {
            @Override
            public void connectionCreated(Connection connection) {
                CarbonsManager.getInstance(connection);
            }
        });
    }

    public CarbonsManager(Connection connection) {
        ServiceDiscoveryManager.getInstanceFor(connection).addFeature("urn:xmpp:carbons:2");
        connectionRef = new WeakReference<>(connection);
        // The constructor registers itself, so later getInstance calls for this connection return
        // this manager.
        instances.put(connection, this);
    }

    /**
     * Synchronized so two concurrent callers for one connection cannot both miss the lookup and
     * create two managers.
     */
    public synchronized static CarbonsManager getInstance(Connection connection) {
        CarbonsManager manager = instances.get(connection);

        if (manager == null) {
            manager = new CarbonsManager(connection);
        }
        return manager;
    }

    /**
     * Returns true at once when carbons are already on; otherwise sends a SET toggle and returns
     * true only if a RESULT reply arrives within the packet reply timeout. A timeout (null) or an
     * error reply returns false and leaves carbonsEnabled false, so a later call tries again.
     */
    public boolean enableCarbons() {
        boolean enabled = true;
        if (!carbonsEnabled) {
            Connection connection = connectionRef.get();
            CarbonsToggleElement toggleElement = new CarbonsToggleElement(this, true);
            toggleElement.setType(IqPacket.Type.SET);
            // The collector is created before sending, so a fast reply, matched by packet id,
            // cannot arrive before anything is listening for it.
            PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(toggleElement.getPacketID()));
            connection.sendPacket(toggleElement);
            IQ iqPacket = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
            // Cancelled right after the wait so the collector stops queuing packets.
            collector.cancel();
            if (iqPacket != null && iqPacket.getType() == IQ.Type.RESULT) {
                carbonsEnabled = true;
            } else {
                enabled = false;
            }
        }
        return enabled;
    }

    public boolean isCarbonsSupported() {
        Connection connection = connectionRef.get();

        try {
            DiscoverInfo discoverInfo = ServiceDiscoveryManager.
                    getInstanceFor(connection).discoverInfo(connection.getServiceName());
            return discoverInfo.containsFeature("urn:xmpp:carbons:2");
        } catch (XMPPException e) {
            // Assume support when the server cannot be queried
            return true;
        }
    }
}
