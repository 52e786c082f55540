package max;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

/**
 * Tells a message list host when the messages of its folder (inbox or trash) changed, passing the
 * broadcast's "syncdone" flag. Register and unregister it in pairs.
 */
public final class MessagesChangeReceiver extends LocalBroadcastReceiver {
    private final MessageListHost host;
    private final Uri folderUri;

    public MessagesChangeReceiver(MessageListHost host, boolean isTrash) {
        this.host = host;
        this.folderUri = isTrash ? MailboxUris.TRASH_URI : MailboxUris.INBOX_URI;
    }

    /** The broadcasts carry the folder's content URI, so the filter names its scheme and authority. */
    @Override
    public IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.MESSAGES_CHANGED");
        filter.addDataScheme(folderUri.getScheme());
        filter.addDataAuthority(folderUri.getAuthority(), null);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (folderUri.equals(intent.getData())) {
            host.onVisibilityChanged(intent.getBooleanExtra("syncdone", false));
        }
    }
}
