/*
 * Queue of XMPP stanzas for one connection and filter, read through nextResult, which waits up to
 * a given time for one to arrive. nextResult is synchronized and waits on this object, so a
 * waiting reader wakes early only when notified on it.
 */
package max;

import java.util.LinkedList;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.SmackConfiguration;

public class PacketCollector {
    public Connection connection;
    public boolean cancelled = false;
    public LinkedList<XmppStanza> packets;
    public MessageFilter filter;
    /**
     * Default reply timeout, read from SmackConfiguration when the collector is created.
     */
    public int timeout = SmackConfiguration.getPacketReplyTimeout();

    public PacketCollector(Connection smackConnection, MessageFilter packetFilter) {
        this.connection = smackConnection;
        this.filter = packetFilter;
        this.packets = new LinkedList<>();
    }

    /**
     * Idempotent. The connection's collector list holds only Smack's own collectors, never this
     * one, so cancelling just marks it.
     */
    public void cancel() {
        if (!this.cancelled) {
            this.cancelled = true;
        }
    }

    public synchronized XmppStanza nextResult(long timeoutMillis) {
        if (this.packets.isEmpty()) {
            // Each pass subtracts the time elapsed since the previous check, so the total wait
            // stays near timeoutMillis. For example, 5000 ms with a wake after 2000 ms leaves 3000
            // ms.
            long endTime = System.currentTimeMillis();
            long nextWaitTime = timeoutMillis;
            try {
                while (this.packets.isEmpty() && nextWaitTime > 0) {
                    wait(nextWaitTime);
                    long now = System.currentTimeMillis();
                    nextWaitTime -= now - endTime;
                    endTime = now;
                }
            } catch (InterruptedException e) {
                // Do nothing
            }
            // An interrupt ends the wait early, but the queue is still checked once.
            if (!this.packets.isEmpty()) {
                // removeLast takes the newest stanza, not the oldest.
                return this.packets.removeLast();
            }
            return null;
        }
        return this.packets.removeLast();
    }
}
