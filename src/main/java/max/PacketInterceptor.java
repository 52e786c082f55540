/*
 * Attaches a PacketInterceptor to each new connection through a creation listener registered when
 * the class loads.
 */
package max;

import org.jivesoftware.smack.Connection;

public class PacketInterceptor {
    public Connection connection;
    public long lastSeenTime;
    
    static {
        Connection.addConnectionCreationListener(new x94() {
            @Override
            public void a(final Connection connection) {
                new PacketInterceptor(connection, null);
            }
        });
    }
    
    public PacketInterceptor(final Connection connection, final PacketInterceptorOptions packetInterceptorOptions) {
        this.connection = connection;
        connection.addPacketSendingListener(new PacketSendListener(this), null);
        // Outgoing packets all reach the send listener; incoming ones reach the receive listener
        // only if they pass the combined type and IqRequest class filters.
        connection.addPacketListener(new PacketReceiveListener(this), new bb4(new TypeMatchFilter(IqPacket.Kind.MATCH), new ClassFilter(IqRequest.class)));
    }
}
