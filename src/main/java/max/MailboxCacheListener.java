package max;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.PatternMatcher;

/**
 * Drops the caches of mailboxes that are gone whenever the mailbox table changes
 * (MAILBOXES_CHANGED for MailboxUris.MAILBOX_URI, sent by MailboxManager).
 */
public final class MailboxCacheListener extends BroadcastReceiver {
    public static final String ACTION = "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.MAILBOXES_CHANGED";

    public final MailboxCacheManager cacheManager;

    public MailboxCacheListener(MailboxCacheManager cacheManager) {
        this.cacheManager = cacheManager;
    }

    /** Listens through the app's local broadcasts, where MailboxManager sends the change. */
    public void register(Context context) {
        IntentFilter filter = new IntentFilter(ACTION);
        Uri uri = MailboxUris.MAILBOX_URI;
        filter.addDataScheme(uri.getScheme());
        filter.addDataAuthority(uri.getAuthority(), null);
        filter.addDataPath("", PatternMatcher.PATTERN_PREFIX);
        BroadcastSender.getInstance(context).registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION.equals(intent.getAction())) {
            cacheManager.executor.execute(new CacheRefreshTask(cacheManager));
        }
    }
}
