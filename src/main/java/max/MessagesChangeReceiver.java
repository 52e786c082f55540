package max;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Tells a message list host when the messages of its folder (inbox or trash) changed, passing the
 * broadcast's "syncdone" flag. Register and unregister it in pairs.
 */
public final class MessagesChangeReceiver extends LocalReceiver {
    private final MessageListHost host;
    private final Uri folderUri;

    public MessagesChangeReceiver(MessageListHost host, boolean isTrash) {
        super("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.MESSAGES_CHANGED");
        this.host = host;
        this.folderUri = isTrash ? MailboxUris.TRASH_URI : MailboxUris.INBOX_URI;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri uri = intent.getData();
        // A change without a folder URI may concern any folder.
        if (uri == null || uri.equals(folderUri)) {
            host.onVisibilityChanged(intent.getBooleanExtra("syncdone", false));
        }
    }
}
