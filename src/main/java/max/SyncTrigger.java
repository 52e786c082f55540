package max;

import java.util.ArrayDeque;

import org.koin.java.KoinJavaComponent;

/**
 * Holds the mailbox sync that the devices' information asks for until it may start. pending is
 * true while a request waits; start() runs the mailbox sync (work flag 1) and clears the queue.
 */
public final class SyncTrigger {
    public static final TaggedLogger LOG = new TaggedLogger(SyncTrigger.class);
    public volatile boolean pending;
    private final ArrayDeque<Request> requests = new ArrayDeque<>();

    public synchronized void enqueue(Request request) {
        requests.add(request);
        pending = true;
        LOG.info("Sync queued for mailbox " + request.mailboxNumber);
    }

    public synchronized void start() {
        LOG.info("Starting sync, " + requests.size() + " request(s) queued");
        requests.clear();
        pending = false;
        KoinJavaComponent.get(AppContext.class).getQueueHolder().kick(1L, false);
    }

    /** A sync asked for the given mailbox. */
    public static final class Request {
        public final String mailboxNumber;

        public Request(String mailboxNumber) {
            this.mailboxNumber = mailboxNumber;
        }
    }
}
