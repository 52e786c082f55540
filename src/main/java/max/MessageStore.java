/*
 * Implements the message-list operations on the local message table and the mailbox sync machinery
 * held by the shared store object. Most changing calls follow one order: update rows in the
 * message table, schedule a refresh runnable on the store's executor, kick the mailbox queue,
 * broadcast a messages-changed intent for the folder, then send an analytics event. List reads
 * return cursors straight from the table, and message bodies come from the mailbox cache. Folder 1
 * serves the inbox and folder 2 the deleted list, and that value decides the URI and event text
 * chosen.
 */
package max;

import kotlin.io.CloseableKt;

import org.koin.java.KoinJavaComponent;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;

public class MessageStore implements MessageList {
    /**
     * Shared by all instances and set once in the static block at the end of the class.
     */
    public static final TaggedLogger logger;
    /**
     * Looked up once at construction and used for every broadcast this class sends.
     */
    public final BroadcastSender messageBus;
    public final MeetingSipCore store;
    
    public MessageStore(final MeetingSipCore store) {
        this.messageBus = KoinJavaComponent.get(BroadcastSender.class);
        this.store = store;
    }
    
    /**
     * Returns the message's row as analytics parameters, or an empty map when the query finds no
     * row, so callers can always strip params from it and send an event.
     */
    public final ParamsMap loadMessage(final long n) {
        ParamsMap paramsMap = new ParamsMap();
        final Cursor messageCursor = this.store.contactStore.queryMessage(n);
        try {
            if (messageCursor.getCount() > 0) {
                messageCursor.moveToFirst();
                paramsMap = KoinJavaComponent.get(AnalyticsHelper.class).paramsFromCursor(messageCursor);
            }
        }
        catch (final Throwable t) {
            // Rethrows the original error after closing the cursor; a failure while closing is
            // attached to it as suppressed rather than replacing it.
            try {
                throw t;
            }
            finally {
                try {
                    messageCursor.close();
                }
                catch (final Throwable t2) {
                    t.addSuppressed(t2);
                }
            }
        }
        // Reached only when nothing was thrown, so the cursor is closed once on either path.
        messageCursor.close();
        return paramsMap;
    }
    
    /**
     * Does nothing while the main sync thread reports it is paused for 1; a missing mailbox or a
     * MailboxException is only logged and never propagated.
     */
    public final void resetLastSyncTime() {
        try {
            // Marks MailboxException as possibly thrown so that it can be caught
            if (false) {
                throw (MailboxException) null;
            }
            if (!this.store.queueHolder.getWorkManager().getMainThread().isPaused(1)) {
                final Mailbox mailbox = this.store.queueHolder.mailbox;
                if (mailbox != null) {
                    mailbox.resetSyncTimes();
                }
                else {
                    MessageStore.logger.error("Unable to reset last mailbox sync time");
                }
            }
        }
        catch (MailboxException ex) {
            MessageStore.logger.error("Unable to reset last mailbox sync time");
        }
    }
    
    /**
     * Only folder 1 maps to the inbox URI; any other value, including 2, uses the trash URI.
     */
    public final void sendSyncDoneIntent(final int n) {
        Uri uri;
        if (n == 1) {
            uri = MailboxUris.INBOX_URI;
        }
        else {
            uri = MailboxUris.TRASH_URI;
        }
        MessageStore.logger.info("Send EXTRA_SYNC_DONE intent");
        // The syncdone extra is false here whatever folder is passed.
        this.messageBus.sendBroadcast(new Intent("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.MESSAGES_CHANGED", uri).putExtra("syncdone", false));
    }
    
    @Override
    public void clearPriorityMessage() {
        // Goes through setPriorityMessage, which also clears the mailbox's pendingSyncId because
        // -1 maps to null there.
        this.setPriorityMessage(-1L, false);
        final MailboxCache currentCache = this.store.pushNotifier.getCurrentCache();
        // The current cache may be absent, unlike the one setPriorityMessage creates on demand, so
        // this second reset is guarded.
        if (currentCache != null) {
            currentCache.state.priorityMessageId = -1L;
        }
    }
    
    @Override
    public void deleteAllMessages(final int n) {
        MessageStore.logger.infoAll("Delete all messages for folder ", n);
        // Every row of the folder is flagged deleted with its body marked not downloaded before
        // the refresh and the queue kick that act on it.
        this.store.contactStore.updateFolder(n, this.deletedValues());
        this.store.executor.execute(new DelayedRefreshRunnable(this));
        this.store.queueHolder.kick(1L, false);
        this.sendSyncDoneIntent(n);
        String s;
        // Folder 1 yields the plain delete event; any other folder is reported as a permanent
        // delete.
        if (n == 1) {
            s = "VM deleted all";
        }
        else {
            s = "VM deleted all permanently";
        }
        KoinJavaComponent.get(AnalyticsTracker.class).sendEvent(s);
    }
    
    @Override
    public void deleteMessage(final int n, final long n2) {
        MessageStore.logger.infoAll("Delete message ", n2);
        this.store.contactStore.updateMessage(n2, this.deletedValues());
        this.store.executor.execute(new MessageUpdateRunnable(this, n2));
        this.store.queueHolder.kick(1L, false);
        this.sendSyncDoneIntent(n);
        // Read after the row update; the DeletedStatus parameter is removed before the event is
        // sent.
        final ParamsMap loadMessage = this.loadMessage(n2);
        loadMessage.removeParam("DeletedStatus");
        String s;
        if (n == 1) {
            s = "VM deleted";
        }
        else {
            s = "VM deleted permanently";
        }
        AnalyticsTracker.sendEventWithDefaults$default(KoinJavaComponent.get(AnalyticsTracker.class), s, loadMessage, false, 4);
    }
    
    @Override
    public Cursor getAllFoldersCursor() {
        // Passes the fixed arguments 1 and 2; unlike getFolderCursor, the cursor is not registered
        // with CursorTracker.
        return this.store.contactStore.queryMessagesByFolderAndType(1, 2);
    }
    
    /**
     * Returns null and logs when the details cursor is null or empty; closeFinally closes the
     * cursor on both the normal and the failing path.
     */
    @Override
    public String getCommPortalId(final long n) {
        final Cursor queryMessageDetails = this.store.contactStore.queryMessageDetails(n);
        String commPortalId;
        try {
            if (queryMessageDetails != null && queryMessageDetails.moveToFirst()) {
                commPortalId = queryMessageDetails.getString(queryMessageDetails.getColumnIndex("commportal_id"));
            }
            else {
                MessageTableDao.log.error("Unable to find the CommPortal id for message with id " + n);
                commPortalId = null;
            }
        }
        catch (final Throwable t) {
            // Any failure is rethrown after closeFinally closes the cursor with that failure
            // attached.
            try {
                throw t;
            }
            finally {
                CloseableKt.closeFinally(queryMessageDetails, t);
            }
        }
        CloseableKt.closeFinally(queryMessageDetails, null);
        return commPortalId;
    }
    
    @Override
    public Cursor getDeletedListCursor() {
        return this.getFolderCursor(2);
    }
    
    /**
     * Runs the shared list query with the folder number as its only argument, registers the open
     * cursor with CursorTracker and hands it to the caller still open.
     */
    @Override
    public Cursor getFolderCursor(final int n) {
        final MessageTableDao contactStore = this.store.contactStore;
        final SQLiteDatabase database = contactStore.getDatabase();
        final Cursor cursor = database.rawQuery(MessageTableDao.msgListRawQueryString, new String[] { String.valueOf(n) });
        CursorTracker.INSTANCE.track(cursor);
        return cursor;
    }
    
    /**
     * The cached body is cast to FaxMessage; a failed lookup or a body of another type is logged
     * with its stack and rethrown unchecked as RuntimeException.
     */
    @Override
    public FaxMessage getFax(final long n) {
        try {
            return (FaxMessage)this.store.pushNotifier.getOrCreateCache().getBody(n);
        }
        catch (final Exception ex) {
            MessageStore.logger.errorWithStack("Failed to retrieve fax", ex);
            throw new RuntimeException(ex);
        }
    }
    
    @Override
    public Cursor getInboxCursor() {
        return this.getFolderCursor(1);
    }
    
    @Override
    public Cursor getMessageCursor(final long n) {
        return this.store.messageStore.queryByMessage(n);
    }
    
    /**
     * Builds the body URL through the main sync thread's connection; a missing mailbox, a missing
     * WorkRequestManager or an expired session each yields Uri.parse of an empty string instead of
     * an error.
     */
    @Override
    public Uri getMessageBodyUrl(final int n, final long n2) {
        final Mailbox mailbox = this.store.queueHolder.mailbox;
        String buildMessageUrl;
        if (mailbox != null) {
            final WorkRequestManager workRequestManager = mailbox.workRequestManager;
            if (workRequestManager != null) {
                final TaggedLogger log = Mailbox.log;
                final Cursor messageRow = this.store.contactStore.queryMessageDetails(n2);
                String string;
                if (messageRow != null && messageRow.moveToFirst()) {
                    string = messageRow.getString(messageRow.getColumnIndex("commportal_id"));
                }
                else {
                    // Without a details row the id "0" is still passed on to the URL builder.
                    string = "0";
                }
                // The row is closed before the URL is built, since only the id string is needed
                // from it.
                Closer.close(messageRow);
                final WorkRequestManager workRequestManager2 = mailbox.workRequestManager;
                final CommPortalConnection mailboxStore = workRequestManager2.getMainThread().store;
                resolveUrl: {
                    try {
                        // Marks SessionExpiredException as possibly thrown so that it can be caught
                        if (false) {
                            throw (SessionExpiredException) null;
                        }
                        buildMessageUrl = mailboxStore.buildMessageUrl(4, n, string, true);
                        log.info("URL of message body: " + buildMessageUrl);
                        break resolveUrl;
                    }
                    catch (SessionExpiredException ex) {
                        Mailbox.log.errorWithStack("Session expired", ex);
                    }
                    // Reached only after a SessionExpiredException, because the success path
                    // leaves the labelled block first.
                    buildMessageUrl = "";
                }
            }
            else {
                Mailbox.log.error("Missing WorkRequestManager for mailbox " + mailbox);
                buildMessageUrl = "";
            }
        }
        else {
            MailboxManager.LOG.error("Mailbox not found!");
            buildMessageUrl = "";
        }
        final Uri parse = Uri.parse(buildMessageUrl);
        return parse;
    }
    
    @Override
    public Cursor getMessageRow(final long n) {
        return this.store.contactStore.queryMessage(n);
    }
    
    @Override
    public FileCacheEntry getVideoBody(final long n) {
        try {
            final MailboxCache orCreateCache = this.store.pushNotifier.getOrCreateCache();
            FileCacheEntry fileCacheEntry;
            try {
                fileCacheEntry = (FileCacheEntry)orCreateCache.getBody(n);
            }
            catch (ClassCastException ex) {
                MessageStore.logger.infoAll("Video message ", n, " body changed class - deleting from cache");
                orCreateCache.removeBody(n);
                // This second lookup is not retried: another ClassCastException falls to the outer
                // catch and is wrapped in RuntimeException like any other failure.
                fileCacheEntry = (FileCacheEntry)orCreateCache.getBody(n);
            }
            return fileCacheEntry;
        }
        catch (Exception ex2) {
            MessageStore.logger.errorWithStack("bad message body cached", ex2);
            throw new RuntimeException(ex2);
        }
    }
    
    @Override
    public Cursor getVoicemailListCursor() {
        final MessageTableDao contactStore = this.store.contactStore;
        final SQLiteDatabase database = contactStore.getDatabase();
        // Binds the values 1 and 2 to the query's two arguments; like getFolderCursor, the cursor
        // is registered with CursorTracker.
        final Cursor cursor = database.rawQuery(MessageTableDao.msgListRawQueryStringWithoutType, new String[] { String.valueOf(1), String.valueOf(2) });
        CursorTracker.INSTANCE.track(cursor);
        return cursor;
    }
    
    @Override
    public void markAllRead() {
        // Marks every folder 1 row read and sets client_changed_read, then kicks the queue and
        // broadcasts for the inbox; unlike the single-message updates, no refresh runnable is
        // scheduled.
        final ContentValues contentValues = new ContentValues();
        final Integer n = 1;
        contentValues.put("read", n);
        contentValues.put("client_changed_read", n);
        this.store.contactStore.updateFolder(1, contentValues);
        this.store.queueHolder.kick(1L, false);
        this.sendSyncDoneIntent(1);
        KoinJavaComponent.get(AnalyticsTracker.class).sendEvent("VM mark all (un)read");
    }
    
    @Override
    public void markMessageRead(final int n, final long n2, final boolean b) {
        final ContentValues contentValues = new ContentValues();
        // read becomes 1 for true and 0 for false, while client_changed_read is set to 1 in both
        // cases.
        contentValues.put("read", (Integer)(b ? 1 : 0));
        contentValues.put("client_changed_read", 1);
        this.store.contactStore.updateMessage(n2, contentValues);
        this.store.queueHolder.kick(1L, false);
        this.sendSyncDoneIntent(n);
        AnalyticsTracker.sendEventWithDefaults$default(KoinJavaComponent.get(AnalyticsTracker.class), "VM mark (un)read", this.loadMessage(n2), false, 4);
    }
    
    @Override
    public void resetMailboxInUse() {
        final TaggedLogger logger = MessageStore.logger;
        final MailboxCacheManager pushNotifier = this.store.pushNotifier;
        logger.info("Mark no files as in use, across all caches");
        // Sets activeMessageId to -1 on every cache from getAllCaches; the result is cast to
        // ArrayList, so that list type is required.
        final Iterator<MailboxCache> iterator = ((ArrayList<MailboxCache>)pushNotifier.getAllCaches()).iterator();
        while (iterator.hasNext()) {
            iterator.next().activeMessageId = -1L;
        }
    }
    
    @Override
    public void setMailboxVisible(final int n, final boolean b) {
        MessageStore.logger.infoAll("Set mailbox for folder ", n, " to be visible: ", b);
        final DatabaseAdapter mailboxDb = this.store.mailboxDb;
        // The launch happens under the adapter's lock; only making a folder visible sends the
        // sync-done intent afterwards.
        synchronized (mailboxDb) {
            // The visibility change runs asynchronously on the database's scope
            kotlinx.coroutines.BuildersKt.launch(mailboxDb.scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new FolderVisibilityUpdate(mailboxDb, n, b, null));
        }
        if (b) {
            this.sendSyncDoneIntent(n);
        }
    }
    
    @Override
    public void setPriorityMailbox(final long activeMessageId) {
        // Despite the method name, it sets the current cache's activeMessageId, the field
        // resetMailboxInUse clears; without a current cache it only warns.
        final MailboxCache currentCache = this.store.pushNotifier.getCurrentCache();
        if (currentCache == null) {
            MessageStore.logger.warn("Unable to find cache");
        }
        else {
            currentCache.activeMessageId = activeMessageId;
        }
    }
    
    @Override
    public void setPriorityMessage(final long n, final boolean b) {
        MessageStore.logger.infoAll("Setting the priority message to ", n);
        // The id is stored in the created-or-existing cache state before any mailbox check, so it
        // is kept even when the mailbox is missing.
        this.store.pushNotifier.getOrCreateCache().state.priorityMessageId = n;
        final MailboxManager queueHolder = this.store.queueHolder;
        if (queueHolder != null) {
            final Mailbox mailbox = queueHolder.mailbox;
            if (mailbox != null) {
                // -1 clears pendingSyncId; any other id is kept, so n = 42 sets pendingSyncId to
                // 42 and then calls onPriorityMessage(42, b) when a WorkRequestManager exists.
                mailbox.pendingSyncId = n != -1L ? Long.valueOf(n) : null;
                if (mailbox.workRequestManager != null) {
                    CommonUtils.logWithLong("Asking the sync thread to download the priority message with ID: ", n, Mailbox.log);
                    final WorkRequestManager workRequestManager = mailbox.workRequestManager;
                    workRequestManager.onPriorityMessage(n, b);
                }
            }
            else {
                MailboxManager.LOG.error("Mailbox not found!");
            }
        }
    }
    
    @Override
    public void syncMessageList(final int n, final boolean b) {
        // Starts at 1. Folder 1 with the feature gate on gives 3 when b is true, or when sync is
        // not paused and the last sync is over 60000 ms old; any case outside folder 1 with the
        // gate on gives 9. Example: folder 1, b false, not paused, last sync 90000 ms ago gives 3,
        // while 30000 ms ago broadcasts MESSAGE_LIST_CHANGED and keeps 1.
        long workRequest = 1L;
        try {
            // Marks MailboxException as possibly thrown so that it can be caught
            if (false) {
                throw (MailboxException) null;
            }
            final CosFeatureGate featureGate = KoinJavaComponent.get(CosFeatureGate.class);
            chooseRequest: {
                if (n == 1 && featureGate.isCallBarringEnabled()) {
                    final WorkRequestManager requireWorkManager = this.store.queueHolder.getWorkManager();
                    final Long asLong = this.store.mailboxDb.getMailboxValues().getAsLong("last_mailbox_sync");
                    final boolean syncPaused = requireWorkManager.getMainThread().isPaused(1);
                    if (!b) {
                        if (!syncPaused) {
                            // Last sync is more than a minute old
                            if (System.currentTimeMillis() > asLong + 60000L) {
                                workRequest = 3L;
                                break chooseRequest;
                            }
                        }
                        // Reached when sync is paused or the last sync is recent; the value stays
                        // 1 for the kick below.
                        this.messageBus.sendBroadcast(new Intent("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.MESSAGE_LIST_CHANGED"));
                    }
                    else {
                        workRequest = 3L;
                    }
                }
                else {
                    workRequest = 9L;
                }
            }
            this.store.queueHolder.kick(workRequest, false);
        }
        catch (MailboxException ex) {
            // A MailboxException from any step is logged, and no kick is sent.
            MessageStore.logger.warn("Account does not exist");
        }
    }
    
    @Override
    public void undeleteAllMessages() {
        MessageStore.logger.info("Undelete All messages");
        // Sync times are reset first, then every folder 2 row gets undeleted set and its body
        // marked not downloaded.
        this.resetLastSyncTime();
        this.store.contactStore.updateFolder(2, this.undeletedValues());
        this.store.executor.execute(new DelayedRefreshRunnable(this));
        this.store.queueHolder.kick(1L, false);
        this.sendSyncDoneIntent(2);
        KoinJavaComponent.get(AnalyticsTracker.class).sendEvent("VM restored all");
    }
    
    @Override
    public void undeleteMessage(final long n) {
        MessageStore.logger.infoAll("Undelete message ", n);
        // Same order as undeleteAllMessages, but for a single row and with the per-message refresh
        // runnable.
        this.resetLastSyncTime();
        this.store.contactStore.updateMessage(n, this.undeletedValues());
        this.store.executor.execute(new MessageUpdateRunnable(this, n));
        this.store.queueHolder.kick(1L, false);
        this.sendSyncDoneIntent(2);
        final ParamsMap loadMessage = this.loadMessage(n);
        // Loaded after the update; DeletedStatus is removed before the restore event is sent.
        loadMessage.removeParam("DeletedStatus");
        AnalyticsTracker.sendEventWithDefaults$default(KoinJavaComponent.get(AnalyticsTracker.class), "VM restored", loadMessage, false, 4);
    }
    
    @Override
    public long getUnreadCount() {
        final MessageTableDao contactStore = this.store.contactStore;
        SQLiteStatement statement;
        // The lock covers only the lazy compile and the read of the cached statement; the count
        // query runs after it is released.
        synchronized (contactStore) {
            final DatabaseAdapter mailboxDb = contactStore.dbAdapter;
            // The statement is compiled once and reused
            if (mailboxDb.unreadCountStatement == null) {
                mailboxDb.unreadCountStatement = contactStore.getDatabase()
                        .compileStatement("SELECT COUNT(_id) FROM messages WHERE (folder=1)AND(deleted=0)AND(undeleted=0)AND(read=0)");
            }
            statement = contactStore.dbAdapter.unreadCountStatement;
        }
        return statement.simpleQueryForLong();
    }
    
    public final ContentValues deletedValues() {
        // Sized for its two entries: marks the row deleted and its body not downloaded.
        final ContentValues contentValues = new ContentValues(2);
        contentValues.put("deleted", Integer.valueOf(1));
        contentValues.put("body_downloaded", Integer.valueOf(0));
        return contentValues;
    }
    
    public final ContentValues undeletedValues() {
        final ContentValues contentValues = new ContentValues();
        // Sets undeleted to 1 instead of clearing deleted, and marks the body not downloaded.
        contentValues.put("undeleted", Integer.valueOf(1));
        contentValues.put("body_downloaded", Integer.valueOf(0));
        return contentValues;
    }
    
    static {
        logger = new TaggedLogger(MessageStore.class);
    }
}
