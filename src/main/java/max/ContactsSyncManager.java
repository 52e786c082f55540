/*
 * Reacts to contact change notifications by broadcasting a CONTACTS_CHANGED intent, emptying the
 * static name and number lookup caches, and refreshing the chat address contact cache. The
 * broadcaster and that cache are resolved from Koin's root scope on first use through lazy
 * delegates. The class holds the observer but does not register it itself.
 */
package max;

import org.koin.java.KoinJavaComponent;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.LazyKt;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import java.util.HashMap;
import java.util.List;

public final class ContactsSyncManager implements KoinComponent {
    public final MeetingSipCore context;
    public final ContactsSyncManager.ContactObserver contactObserver;
    public final Handler handler;
    public final Lazy cacheLazy$delegate;
    public final Lazy broadcasterLazy$delegate;
    public static final TaggedLogger LOG;

    @Override
    public Koin getKoin() {
        return KoinJavaComponent.getKoin();
    }

    static {
        LOG = new TaggedLogger(ContactsSyncManager.class);
    }

    public ContactsSyncManager(final MeetingSipCore context) {
        this.context = context;
        // Built before the handler is assigned, so the observer is registered without a handler
        this.contactObserver = new ContactsSyncManager.ContactObserver();
        this.handler = new Handler();
        LazyThreadSafetyMode mode = LazyThreadSafetyMode.SYNCHRONIZED;
        // Both delegates use LazyThreadSafetyMode.SYNCHRONIZED, so concurrent first calls to getValue share a
        // single Koin lookup.
        this.cacheLazy$delegate = LazyKt.lazy(mode, new ContactCacheLazy(this, null, null));
        this.broadcasterLazy$delegate = LazyKt.lazy(mode, new BroadcasterLazy(this, null, null));
    }

    public final class ContactObserver extends ContentObserver
    {
        /**
         * Forwards with a null Uri, so both entry points share the same handling.
         */
        public void onChange(final boolean b) {
            this.onChange(b, null);
        }

        /**
         * The broadcast goes out before the two static caches are cleared and before the chat
         * address cache is refreshed.
         */
        @Override
        public void onChange(final boolean b, final Uri uri) {
            TaggedLogger log = ContactsSyncManager.LOG;
            String message = "Contact change notification: " + uri;
            super.onChange(b);
            ContactsSyncManager manager = ContactsSyncManager.this;
            Intent intent = new Intent("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.CONTACTS_CHANGED");
            ((BroadcastSender) manager.broadcasterLazy$delegate.getValue()).sendBroadcast(intent);
            TaggedLogger formatterLog = ContactNameFormatter.LOG;
            HashMap<String, List<String>> nameCache = ContactNameFormatter.cache;
            // Each cache is cleared while holding a lock on the map itself, so code that locks the
            // same map never sees it partly cleared.
            synchronized (nameCache) {
                nameCache.clear();
            }
            TaggedLogger lookupLog = ContactNumberLookup.LOG;
            HashMap<String, List<ContactLookupEntry>> lookupCache = ContactNumberLookup.cache;
            synchronized (lookupCache) {
                lookupCache.clear();
            }
            ((ChatAddressContactCache) ContactsSyncManager.this.cacheLazy$delegate.getValue()).refresh();
        }

        public ContactObserver() {
            super(ContactsSyncManager.this.handler);
        }
    }
}
