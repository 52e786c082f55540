package max;

/**
 * MessageFilter implementation for matching based on IqPacket Type.
 */
public class TypeMatchFilter implements MessageFilter {
    public IqPacket.Type type;

    public TypeMatchFilter(IqPacket.Type type) {
        this.type = type;
    }

    @Override
    public boolean matches(XmppStanza message) {
        // Messages that are not IqPackets never match; a null filter type matches nothing.
        return message instanceof IqPacket && ((IqPacket) message).getType().equals(type);
    }
}
