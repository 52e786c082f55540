package max;

/**
 * A service indication sent to the server as {"dataType":<name>,"data":<body>}. getVersion gives
 * the protocol version it needs, or null for the connection's own.
 */
public abstract class VersionedServiceIndication {
    public final ServiceRequest request;

    public VersionedServiceIndication(ServiceRequest request) {
        this.request = request;
    }

    public String getVersion() {
        return null;
    }

    /** The JSON of the data object. */
    public abstract String buildBody();

    public final void appendTo(StringBuilder sb) {
        sb.append("{\"dataType\":\"").append(request.getServiceName()).append("\",\"data\":")
                .append(buildBody()).append('}');
    }
}
