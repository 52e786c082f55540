package max;

/**
 * The IQ set sent to the chosen resource of the recipient just before an outgoing file transfer
 * is negotiated. It carries no child element.
 */
public class FileTransferRequest extends IqPacket {

    public FileTransferRequest() {
        super();
    }

    @Override
    public String getChildElementXML() {
        return null;
    }
}
