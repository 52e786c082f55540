/*
 * Base for a per-mailbox worker thread. The constructor registers the subscriber's service
 * instances in a map keyed by each instance's name, plus config, heartbeat and notify handlers
 * that share one CommandContext. handleIndication later routes incoming indication data to the
 * entry whose name matches. Subclasses supply processMessage. When built as an owner, the thread
 * also joins the server connection's owner list.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base thread to process messages on behalf of a mailbox.
 */
public abstract class MailboxThread extends Thread {

    public static final TaggedLogger log = new TaggedLogger(MailboxThread.class);

    public final AppContext context;
    public final Mailbox mailbox;
    public final String mailboxName;
    public final CommPortalConnection store;
    public String tag;
    /**
     * Filled through addServiceInstance and read by handleIndication to find the target of an
     * indication.
     */
    public final HashMap<String, BaseSubscriber> serviceInstances;
    public final DevicesNoGreetingInfoHandler configInstance;
    public final HeartbeatServiceInstance heartbeatInstance;
    public final NotifyServiceInstance notifyInstance;

    /**
     * Constructor
     */
    public MailboxThread(AppContext context, Mailbox mailbox, String name, boolean isOwner) {
        // The thread name joins the given name and the mailbox number with a space, so "Sync" and
        // "1234" give "Sync 1234".
        super(name + " " + mailbox.mailboxNumber);

        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(mailbox, "mailbox");
        Intrinsics.checkParameterIsNotNull(name, "name");

        this.context = context;
        this.mailbox = mailbox;
        this.mailboxName = mailbox.mailboxNumber;
        this.store = mailbox.getServerConnection();
        this.serviceInstances = new HashMap<>();

        // Owned threads are registered with the server connection.
        if (isOwner) {
            // The owners collection belongs to the connection, so it is locked while this thread
            // is added.
            synchronized (store.owners) {
                store.owners.add(this);
            }
        }

        // Add the mailbox's service instances.
        addServiceInstance(mailbox.getSubscriberInformation().getSubscriberBCM());
        addServiceInstance(mailbox.getSubscriberInformation().getCos());
        addServiceInstance(mailbox.getSubscriberInformation().getCallTransfer());
        addServiceInstance(mailbox.getSubscriberInformation().getCombinedBaseInformation());
        addServiceInstance(mailbox.getSubscriberInformation().getMsphSubscriberBaseInformation());
        addServiceInstance(mailbox.getSubscriberInformation().getSubscriberCollaborationSettings());
        addServiceInstance(mailbox.getSubscriberInformation().getSubscriberBusinessGroup());
        addServiceInstance(mailbox.getSubscriberInformation().getBgDialingPlan());
        // One CommandContext for this mailbox is shared by the three handlers built below.
        CommandContext commandContext = new CommandContext(context, mailboxName);

        configInstance = new DevicesNoGreetingInfoHandler(commandContext, mailbox.getSubscriberInformation().getCos());
        addServiceInstance(configInstance);

        addServiceInstance(mailbox.getSubscriberInformation().getSession());

        heartbeatInstance = new HeartbeatServiceInstance(commandContext);
        addServiceInstance(heartbeatInstance);

        notifyInstance = new NotifyServiceInstance(commandContext);
        addServiceInstance(notifyInstance);
    }

    public final void addServiceInstance(BaseSubscriber si) {
        Intrinsics.checkParameterIsNotNull(si, "si");

        // Keyed by si.name, so an instance whose name matches an earlier one replaces it in the
        // map.
        serviceInstances.put(si.name, si);
    }

    public final AppContext getContext() {
        return this.context;
    }

    public final Mailbox getMailbox() {
        return this.mailbox;
    }

    public final String getMailboxName() {
        return this.mailboxName;
    }

    public final CommPortalConnection getStore() {
        return this.store;
    }

    /**
     * Process a message
     */
    public abstract boolean processMessage(JSONObject msg, String name);

    /**
     * Process an indication message for this thread's mailbox
     */
    public void handleIndication(
            JSONObject data, String siName, JSONObject context, boolean flag) throws ServiceInstanceException, JSONException {

        // data and siName must be non-null; context is not checked and is passed on as given.
        Intrinsics.checkParameterIsNotNull(data, "data");
        Intrinsics.checkParameterIsNotNull(siName, "siName");

        TaggedLogger logger = log;

        BaseSubscriber si = this.serviceInstances.get(siName);
        if (si != null) {
            // finishIndication runs only after processIndication returns normally; if
            // processIndication throws, the exception propagates and finishIndication is skipped.
            si.processIndication(data, context, flag);
            si.finishIndication();
        } else {
            // An unknown name is only logged, and the indication is dropped without an exception.
            logger.warn("No stored SI for indication " + siName);
        }
    }
}
