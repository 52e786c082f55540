package max;

/**
 * Names of the service indications to request at one protocol version, comma separated:
 * dataNames for the "data" path, dataJsNames for "data.js".
 */
public final class ServiceIndicationBucket {
    public final StringBuilder dataNames = new StringBuilder();
    public final StringBuilder dataJsNames = new StringBuilder();
    public final ProtocolVersion version;

    public ServiceIndicationBucket(ProtocolVersion version) {
        this.version = version;
    }
}
