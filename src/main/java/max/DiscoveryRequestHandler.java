/*
 * Answers service discovery info queries on an XMPP connection. handlePacket takes a GET request
 * and builds a RESULT reply addressed to the sender with the same packet ID and node. It fills the
 * reply in one of three ways: the manager's default info when no node or caps info applies or the
 * node names the manager's own caps version, a registered NodeInfoProvider's features and
 * identities for other nodes, or an item_not_found error when no provider matches. The reply then
 * goes out through the manager's XMPP connection.
 */
package max;
import org.jivesoftware.smack.packet.XMPPError;

import java.util.List;
import java.util.Objects;

public class DiscoveryRequestHandler implements PacketHandler {
    /**
     * Supplies everything the reply needs: the caps info, the node-to-provider map, the default
     * info and the XMPP connection that sends the reply.
     */
    public final DiscoveryManager connection;

    public DiscoveryRequestHandler(DiscoveryManager connection) {
        this.connection = connection;
    }

    @Override
    public void handlePacket(XmppStanza message) {
        // The cast runs before the null check, so only DiscoverInfoPacket stanzas may be routed
        // here; any other stanza type fails with ClassCastException.
        DiscoverInfoPacket request = (DiscoverInfoPacket) message;
        // Only GET requests are answered; a request of any other type, or a null one, returns with
        // nothing sent.
        if (request != null && request.getType() == IqPacket.Type.GET) {
            DiscoveryManager.LOGGER.debug(CommonUtils.newStringBuilder("Received discovery request packet: ").append(request.toXML()).toString());
            DiscoverInfoPacket response = new DiscoverInfoPacket();
            response.setType(IqPacket.Type.RESULT);
            // The reply goes back to the requester and reuses its packet ID, so the requester can
            // match the answer to its query.
            response.setTo(request.getFrom());
            response.setPacketID(request.getPacketID());
            response.node = request.node;
            if (request.node != null && this.connection.capsInfo != null) {
                StringBuilder builder = new StringBuilder();
                Objects.requireNonNull(this.connection.capsInfo);
                StringBuilder capsNode = builder.append("http://www.igniterealtime.org/projects/smack/").append("#");
                EntityCapsInfo capsInfo = this.connection.capsInfo;
                NodeInfoProvider provider = null;
                // Example: with caps version "v1", a node equal to the fixed caps prefix plus
                // "#v1" gets the default info, while any other node is looked up among the
                // registered providers.
                if (!capsNode.append(capsInfo != null ? capsInfo.version : null).toString().equals(request.node)) {
                    DiscoveryManager manager = this.connection;
                    String node = request.node;
                    Objects.requireNonNull(manager);
                    if (node != null) {
                        provider = manager.nodeInfoProviders.get(node);
                    }
                    if (provider != null) {
                        List<String> features = provider.getNodeFeatures();
                        // A provider may return null lists; these are skipped, which leaves the
                        // RESULT reply without features or identities.
                        if (features != null) {
                            for (String feature : features) {
                                response.addFeature(feature);
                            }
                        }
                        List<DiscoverInfoPacket.Identity> identities = provider.getNodeIdentities();
                        if (identities != null) {
                            for (DiscoverInfoPacket.Identity identity : identities) {
                                response.addIdentity(identity);
                            }
                        }
                    } else {
                        // With no provider for the node, the reply becomes an item_not_found error
                        // that carries no features or identities.
                        response.setType(IqPacket.Type.ERROR);
                        response.setError(new XMPPError(XMPPError.Condition.item_not_found));
                    }
                } else {
                    this.connection.addDefaultInfo(response);
                }
            } else {
                this.connection.addDefaultInfo(response);
            }
            // Every GET request is answered here, including the error case.
            this.connection.xmppConnection.sendPacket(response);
        }
    }
}
