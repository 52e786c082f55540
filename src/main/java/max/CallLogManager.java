/*
 * Serves call-list queries and edits from the context's CallListStore and mirrors the latest query
 * in the queue holder's mailbox. getLimited reloads rows through queryCallHistory and swaps the
 * mailbox cache under authLock; getAll only returns that cache. insert prunes year-old rows, adds
 * one row and broadcasts the change. rollback clears stored rows and records the clear time in the
 * mailbox values. endTransaction logs both copies and the timestamps, and commit kicks the queue
 * holder.
 */
package max;

import org.koin.java.KoinJavaComponent;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.LazyKt;
import kotlin.io.CloseableKt;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Call list kept in the CallListStore, with a cached copy held in the mailbox's pendingWorkRequests.
 */
public final class CallLogManager implements CallListDao, KoinComponent {
    public static final TaggedLogger log = new TaggedLogger(CallLogManager.class);
    public final AppContext context;
    /**
     * Resolved on first use in insert; SYNCHRONIZED mode makes concurrent first calls build a
     * single sender.
     */
    public final Lazy broadcaster = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new CallLogManagerBroadcastSenderProvider(this, null, null));

    public CallLogManager(AppContext context) {
        this.context = context;
    }

    @Override
    public List<CallListEntry> getAll() {
        Mailbox mailbox = getMailbox();
        if (mailbox != null) {
            // Returns the cached list itself, which only getLimited replaces in this class.
            return mailbox.pendingWorkRequests;
        }
        return null;
    }

    @Override
    public void beginTransaction() {
    }

    @Override
    public void endTransaction() {
        // Integer.MAX_VALUE puts no practical cap on rows. A null result from a missing cursor
        // makes the checkNotNull below throw NullPointerException.
        List<CallListEntry> queryCallHistory = queryCallHistory(Integer.MAX_VALUE);
        log.info("********************* DUMP CALL LOG BEGIN **********************");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Intrinsics.checkNotNull(queryCallHistory);
        log.info("Database Call Log (" + queryCallHistory.size() + " entries)");
        for (CallListEntry callListEntry : queryCallHistory) {
            log.info("  " + callListEntry + "  " + simpleDateFormat.format(Long.valueOf(callListEntry.getDate())));
        }
        Mailbox mailbox = getMailbox();
        List<CallListEntry> list = mailbox != null ? mailbox.pendingWorkRequests : null;
        if (list != null) {
            log.info("Cached Call Log (" + list.size() + " entries)");
            for (CallListEntry callListEntry2 : list) {
                log.info("  " + callListEntry2 + "  " + simpleDateFormat.format(Long.valueOf(callListEntry2.getDate())));
            }
        } else {
            log.info("Cached Call Log is null");
        }
        long d = context.getCallListStore().getLatestDatetime();
        // Needs a mailbox whose values hold last_call_list_clear; otherwise checkNotNull throws
        // after the cached list has already been logged.
        ContentValues values = mailbox != null ? mailbox.cachedValues : null;
        Intrinsics.checkNotNull(values);
        Long asLong = values.getAsLong("last_call_list_clear");
        Intrinsics.checkNotNull(asLong);
        long longValue = asLong.longValue();
        log.info("Most recent start time: " + d + ", " + simpleDateFormat.format(Long.valueOf(d)));
        log.info("Last delete time:       " + longValue + ", " + simpleDateFormat.format(Long.valueOf(longValue)));
        log.info("Subscriber timezone:    " + values.getAsString("timezone"));
        log.info("********************* DUMP CALL LOG END ************************");
    }

    @Override
    public void deleteAll() {
    }

    @Override
    public List<CallListEntry> getLimited(int i) {
        List<CallListEntry> queryCallHistory;
        Mailbox mailbox = getMailbox();
        if (mailbox == null) {
            return null;
        }
        // Holding authLock serialises concurrent refreshes. A null query result leaves the
        // previous cache in place and is returned as null.
        synchronized (mailbox.authLock) {
            queryCallHistory = queryCallHistory(i);
            if (queryCallHistory != null) {
                mailbox.pendingWorkRequests = queryCallHistory;
            }
        }
        return queryCallHistory;
    }

    @Override
    public void commit() {
        try {
            if (false) {
                // getWorkManager() may throw AccountMissingException without declaring it
                throw (AccountMissingException) null;
            }
            // The returned manager is discarded; if this call throws, kick is skipped and only a
            // warning is logged.
            context.getQueueHolder().getWorkManager();
            context.getQueueHolder().kick(524289L, false);
        } catch (AccountMissingException e) {
            log.warn("Account does not exist");
        }
    }

    @Override
    public Koin getKoin() {
        return KoinJavaComponent.getKoin();
    }

    @Override
    public void insert(ContentValues contentValues) {
        Calendar instance = Calendar.getInstance();
        // Field 1 is Calendar.YEAR, so rows older than one year before now are deleted before each
        // insert.
        instance.add(1, -1);
        context.getCallListStore().deleteOlderThan(instance.getTimeInMillis());
        // insertEntries takes a set, so the single row is wrapped in one.
        HashSet<ContentValues> hashSet = new HashSet<>();
        hashSet.add(contentValues);
        context.getCallListStore().insertEntries(hashSet);
        // Broadcast after the insert so that receivers of this change action read the new row.
        Intent intent = new Intent("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.CALL_LIST_CHANGED");
        ((BroadcastSender) this.broadcaster.getValue()).sendBroadcast(intent);
    }

    @Override
    public void rollback() {
        log.info("Clear call list");
        long d = context.getCallListStore().getLatestDatetime();
        context.getCallListStore().deleteOlderThan(d);
        Mailbox mailbox = getMailbox();
        // Throws when there is no mailbox, after the rows have already been deleted.
        Intrinsics.checkNotNull(mailbox);
        Long asLong = mailbox.cachedValues.getAsLong("last_call_list_clear");
        // The stored clear time only moves forward, and a missing value counts as 0. Example: with
        // 5000 stored, a latest time of 4000 leaves it unchanged, while 6000 saves 6000.
        if (d > (asLong != null ? asLong.longValue() : 0L)) {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put("last_call_list_clear", d);
            mailbox.saveValues(contentValues);
        }
    }

    public final List<CallListEntry> queryCallHistory(int i) {
        ArrayList arrayList = null;
        // Returns null when the store yields no cursor; otherwise it returns one entry per row, in
        // cursor order.
        Cursor cursor = context.getCallListStore().queryLatest(i);
        if (cursor != null) {
            try {
                log.info("Loaded call history from database: " + cursor.getCount());
                arrayList = new ArrayList(cursor.getCount());
                // One map is shared across all rows of this query and handed to fromCursor with
                // each row.
                HashMap<String, BuddyStatus> hashMap = new HashMap<>();
                while (cursor.moveToNext()) {
                    arrayList.add(CallListEntry.Companion.fromCursor(cursor, hashMap));
                }
                log.info("Loaded call history and got presence");
            } catch (Throwable th) {
                CloseableKt.closeFinally(cursor, th);
                throw th;
            }
            CloseableKt.closeFinally(cursor, null);
        }
        return arrayList;
    }

    public final Mailbox getMailbox() {
        // May be null; callers here check it or let checkNotNull throw.
        return context.getQueueHolder().mailbox;
    }
}
