/*
 * Handles XMPP stream-management traffic for a StreamManager by counting inbound stanzas and
 * reacting to control elements. Each packet first increments the inbound count while management is
 * enabled and the packet is countable, and elements are then dispatched by name. sm records
 * support and resumes a stored session; r is answered with an a carrying the count; a and resumed
 * trim the outgoing queue through handleAck. enabled and resumed turn management on, while failed
 * reloads the roster, forgets the session and disconnects. Any element other than sm whose
 * namespace differs from the recorded one is only logged.
 */
package max;

public class StreamManagementListener implements PacketListener {
    public final StreamManager manager;

    public StreamManagementListener(StreamManager streamManager) {
        this.manager = streamManager;
    }

    @Override
    public void b(XmppStanza packet) {
        if (this.manager.enabled && StreamManager.isCountable(packet)) {
            // The count is incremented before any element handling, so an r reply reports the
            // count as it stands after this packet.
            this.manager.inboundCount++;
        }
        if (packet instanceof StreamManager.Element) {
            StreamManager.Element element = (StreamManager.Element) packet;
            String name = element.name;
            String namespace = element.namespace;
            // sm is handled before the namespace check because it is the element that records the
            // namespace every later element is compared against.
            if ("sm".equals(name)) {
                StreamManager.LOG.debug("sm avail: " + this.manager.sessionId);
                StreamManager streamManager = this.manager;
                streamManager.supported = true;
                streamManager.namespace = namespace;
                // A session id is stored only by an earlier enabled element that allowed
                // resumption, so its presence triggers a resume attempt.
                if (streamManager.sessionId != null) {
                    streamManager.resume();
                }
            } else if (!namespace.equals(this.manager.namespace)) {
                PacketLogger log = StreamManager.LOG;
                StringBuilder message = new StringBuilder("Received packet with unexpected namespace: ");
                message.append(namespace);
                message.append(" expected: ");
                message.append(this.manager.namespace);
                message.append(" from packet: ");
                message.append(packet.toXML());
                log.warn(message.toString());
            } else if ("r".equals(name)) {
                StreamManager.Element ack = new StreamManager.Element("a", this.manager.namespace);
                // The acknowledgement reports the inbound count as h; after 12 counted stanzas the
                // reply carries h=12.
                ack.setAttribute("h", String.valueOf(this.manager.inboundCount));
                this.manager.connection.sendPacket(ack);
            } else if ("a".equals(name)) {
                // Long.valueOf throws when h is missing or not a number.
                long handled = Long.valueOf(element.attributes.get("h")).longValue();
                StreamManager.handleAck(this.manager, handled);
                StreamManager.LOG.debug(this.manager.outgoingQueue.size() + " in outgoing queue after ack");
            } else if ("enabled".equals(name)) {
                StreamManager streamManager = this.manager;
                // Enabling restarts the inbound count at zero and marks the roster as not needing
                // a reload.
                streamManager.inboundCount = 0;
                streamManager.enabled = true;
                streamManager.connection.getRoster().reloadRequired = false;
                String resume = element.attributes.get("resume");
                // Only a resume value of true or 1 stores the id for a later resume; any other
                // value leaves the previous id in place.
                if ("true".equals(resume) || "1".equals(resume)) {
                    this.manager.sessionId = element.attributes.get("id");
                }
                StreamManager.LOG.debug("sm enabled " + this.manager.sessionId);
            } else if ("resumed".equals(name)) {
                PacketLogger log = StreamManager.LOG;
                log.debug("sm resumed");
                StreamManager streamManager = this.manager;
                // Resuming restores the inbound count saved for resumption instead of resetting it
                // to zero.
                streamManager.inboundCount = streamManager.resumeInboundCount;
                long handled = Long.valueOf(element.attributes.get("h")).longValue();
                StreamManager.handleAck(this.manager, handled);
                log.debug(this.manager.outgoingQueue.size() + " in outgoing queue after resume");
                // Every stanza still queued after the acknowledgement is resent in the queue's
                // iteration order, and if any remain, an r element follows asking for a new
                // acknowledgement.
                for (XmppStanza queued : this.manager.outgoingQueue) {
                    this.manager.connection.sendPacket(queued);
                }
                if (this.manager.outgoingQueue.size() != 0) {
                    this.manager.connection.sendPacket(new StreamManager.Element("r", this.manager.namespace));
                }
                this.manager.enabled = true;
            } else if ("failed".equals(name)) {
                // A failure forces a roster reload and forgets the session id, so the next sm
                // element will not try to resume.
                this.manager.connection.getRoster().reloadRequired = true;
                this.manager.connection.getRoster().reload();
                this.manager.sessionId = null;
                StreamManager.LOG.debug("sm failed");
                this.manager.connection.disconnect();
            }
        }
    }
}
