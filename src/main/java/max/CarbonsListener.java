package max;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

/**
 * Waits for the server's answer to a carbons enable or disable request. A RESULT sets the
 * manager's state; any answer removes this listener from the connection.
 */
public class CarbonsListener implements PacketListener {
    public final CarbonsManager carbonsManager;
    public final boolean enable;
    public final Connection connection;

    public CarbonsListener(CarbonsManager carbonsManager, boolean enable, Connection connection) {
        this.carbonsManager = carbonsManager;
        this.enable = enable;
        this.connection = connection;
    }

    @Override
    public void processPacket(Packet packet) {
        if (packet instanceof IQ && ((IQ) packet).getType() == IQ.Type.RESULT) {
            carbonsManager.carbonsEnabled = enable;
        }
        connection.removePacketListener(this);
    }
}
