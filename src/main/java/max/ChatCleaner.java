package max;

import android.content.Context;

import com.cysadex.im.IMProvider;

/**
 * Clears the chat data on logout: the shared conversation repository and the stored
 * messages.
 */
public final class ChatCleaner extends ChatCleanerBase {
    public static final TaggedLogger LOG = new TaggedLogger(ChatCleaner.class);

    public final Context context;

    public ChatCleaner(Context context) {
        this.context = context;
    }

    @Override
    public void clear() {
        ChatMessageStore.clear();
        int deleted = context.getContentResolver().delete(IMProvider.IM_URI, null, null);
        LOG.info("Cleared " + deleted + " chat messages");
    }
}
