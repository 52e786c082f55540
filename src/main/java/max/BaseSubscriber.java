package max;

import org.json.JSONException;
import org.json.JSONObject;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.java.KoinJavaComponent;

/**
 * One service indication of a mailbox (named as the server names it). The server's data for it
 * arrives through processIndication, which hands it to processData and then validate.
 */
public abstract class BaseSubscriber implements KoinComponent {
    public static final TaggedLogger LOG = new TaggedLogger(BaseSubscriber.class);

    public final String name;
    public final AppContext context;
    public final String mailboxNumber;
    /** Set by complete once data has been processed. */
    public volatile boolean completed;

    public BaseSubscriber(String name, CommandContext commandContext) {
        this.name = name;
        this.context = commandContext.context;
        this.mailboxNumber = commandContext.mailboxNumber;
    }

    @Override
    public Koin getKoin() {
        return KoinJavaComponent.getKoin();
    }

    /** Whether this indication is requested at all. */
    public boolean isSupported() {
        return isEnabled();
    }

    public boolean isEnabled() {
        return true;
    }

    /** The protocol version this indication needs, or null for the connection's own. */
    public String getVersion() {
        return null;
    }

    /** Whether the indication is requested on the "data" path rather than "data.js". */
    public boolean usesDataPath() {
        return false;
    }

    /**
     * Parses the server's data. objectIdentity names the object it belongs to; isLast is set on
     * the last indication of a reply.
     */
    public void processData(JSONObject data, JSONObject objectIdentity, boolean isLast) throws JSONException {
        LOG.info("No processing for " + name);
    }

    /** Checks the processed data; throws when it does not let the client go on. */
    public void validate() throws ServiceInstanceException {
    }

    public final void processIndication(JSONObject data, JSONObject objectIdentity, boolean isLast)
            throws JSONException, ServiceInstanceException {
        processData(data, objectIdentity, isLast);
        validate();
    }

    public final void finishIndication() {
        LOG.info("Finished indication " + name + (completed ? "" : " (not completed)"));
    }

    /** Marks the data as processed. */
    public final void complete(boolean isLast) {
        completed = true;
        LOG.info("Completed " + name + (isLast ? " (last)" : ""));
    }

    public final BroadcastSender broadcaster() {
        return BroadcastSender.getInstance(context);
    }
}
