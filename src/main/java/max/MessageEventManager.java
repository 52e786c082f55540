package max;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smackx.MessageEventNotificationListener;
import org.jivesoftware.smackx.MessageEventRequestListener;

/**
 * Registers a listener with the connection for message event extensions ("jabber:x:event").
 */
public class MessageEventManager {

    /**
     * Both listener lists start empty; nothing is added here.
     */
    public List<MessageEventNotificationListener> notificationListeners = new ArrayList<>();
    public List<MessageEventRequestListener> requestListeners = new ArrayList<>();
    public PacketExtensionFilter extensionFilter;
    public Connection connection;
    public MessageEventDispatcher packetListener;

    /**
     * Creates a new MessageEventManager and a listener will be registered with the connection to
     * listen for message events.
     *
     * @param connection The XMPP connection
     */
    public MessageEventManager(Connection connection) {
        super();
        // Only messages carrying an x element in the jabber:x:event namespace reach the dispatcher
        // registered below.
        PacketExtensionFilter filter = new PacketExtensionFilter("x", "jabber:x:event");
        extensionFilter = filter;
        this.connection = connection;

        // Create a listener for the packet extension.
        packetListener = new MessageEventDispatcher(this);
        // Register the listener.
        connection.addPacketListener(packetListener, filter);
    }

    /**
     * Removes the packet listener when this object is finalized; nothing is removed if no
     * connection was set.
     */
    @Override
    public void finalize()
            throws Throwable {
        if (connection != null) {
            connection.removePacketListener(packetListener);
        }

        super.finalize();
    }
}
