package max;

import java.util.Date;

/**
 * A meeting message that arrived over chat, handled on the chat handler's thread. The meeting
 * messages' content format is not known to this client, so the message is only logged.
 */
public final class ZoomMessageTask implements Runnable {
    public final MessageReceiver receiver;
    public final ChatTracker chatTracker;
    public final String content;
    public final Date date;

    public ZoomMessageTask(MessageReceiver receiver, ChatTracker chatTracker, String content, Date date) {
        this.receiver = receiver;
        this.chatTracker = chatTracker;
        this.content = content;
        this.date = date;
    }

    @Override
    public void run() {
        MessageReceiver.LOG.info("Meeting message at " + date + ": " + content);
    }
}
