/*
 * Links two contacts by queuing aggregation exceptions between every raw contact of one and every
 * raw contact of the other. linkContacts turns each contact URI into a contact id through
 * ContactUtils and expands each id into raw contact ids with getRawContactIds. It then queues one
 * exception per pair into a BatchOperations, which is applied in steps. A Throttler shared by all
 * calls on this instance is run for both URI strings after each pair. Failures are logged, not
 * thrown.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import kotlin.io.CloseableKt;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

public final class ContactLinker {
    public static final TaggedLogger logger = new TaggedLogger(ContactLinker.class);
    public final ContactUtils contactUtils;
    public final ContentResolver contentResolver;
    /**
     * Lives as long as this linker, so throttling state keyed by contact URI string carries over
     * between linkContacts calls.
     */
    public final Throttler throttler;

    public static final class RawContactsQuery {
        public static final RawContactsQuery INSTANCE = null;
        public static final Uri CONTENT_URI;
        /**
         * Only the raw contact _id is fetched, which is why getRawContactIds reads column 0.
         */
        public static final String[] PROJECTION = {"_id"};

        static {
            Uri uri = ContactsContract.RawContacts.CONTENT_URI;
            Intrinsics.checkNotNullExpressionValue(uri, "RawContacts.CONTENT_URI");
            CONTENT_URI = uri;
        }
    }

    public ContactLinker(Context context, ContactUtils contactUtils) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(contactUtils, "contactUtils");
        this.contactUtils = contactUtils;
        this.contentResolver = context.getContentResolver();
        throttler = new Throttler();
    }

    public final List<Long> getRawContactIds(long contactId) {
        ArrayList arrayList = new ArrayList();
        // Selects raw contacts whose contact_id equals the given id, passed as a bound argument; a
        // null cursor leaves the returned list empty.
        Cursor query = this.contentResolver.query(RawContactsQuery.CONTENT_URI, RawContactsQuery.PROJECTION, "contact_id = ?", new String[]{String.valueOf(contactId)}, null);
        try {
            while (query != null && query.moveToNext()) {
                arrayList.add(Long.valueOf(query.getLong(0)));
            }
        } catch (Throwable e) {
            try {
                throw e;
            } finally {
                CloseableKt.closeFinally(query, e);
            }
        }
        CloseableKt.closeFinally(query, null);
        return arrayList;
    }

    public final void linkContacts(Uri contactA, Uri contactB) {
        Intrinsics.checkNotNullParameter(contactA, "contactA");
        Intrinsics.checkNotNullParameter(contactB, "contactB");
        logger.info("Linking contacts with keys: " + contactA + " and " + contactB);
        try {
            // Example: if contact A has raw ids [10, 11] and B has [20, 21, 22], six exceptions
            // are queued: 10-20, 10-21, 10-22, 11-20, 11-21, 11-22.
            List<Long> rawContactIds = getRawContactIds(this.contactUtils.getContactId(contactA));
            List<Long> rawContactIds2 = getRawContactIds(this.contactUtils.getContactId(contactB));
            Object batchSize = BatchOperations.BATCH_SIZE;
            ContentResolver contentResolver = this.contentResolver;
            Intrinsics.checkNotNullExpressionValue(contentResolver, "contentResolver");
            BatchOperations batchOperations = new BatchOperations(contentResolver, "link contact", 400);
            for (Long longValue : rawContactIds) {
                long longValue2 = longValue.longValue();
                for (Long longValue3 : rawContactIds2) {
                    ContactAggregator.setAggregationException(longValue2, longValue3.longValue(), 1, batchOperations);
                    Throttler throttler2 = this.throttler;
                    String key3 = contactA.toString();
                    Intrinsics.checkNotNullExpressionValue(key3, "contactA.toString()");
                    // Both throttles run after every queued pair, so with 2 and 3 raw contacts
                    // each key is run 6 times.
                    throttler2.get(key3).run();
                    Throttler throttler3 = this.throttler;
                    String key4 = contactB.toString();
                    Intrinsics.checkNotNullExpressionValue(key4, "contactB.toString()");
                    throttler3.get(key4).run();
                }
                // Checked once per raw contact of A, after all of its pairs are queued, not after
                // each pair.
                batchOperations.applyIfFull();
            }
            // Flushes whatever applyIfFull left queued after the last pass.
            batchOperations.applyAll();
        } catch (Exception e) {
            // Any exception from lookup, queuing or applying ends here, so callers get no signal
            // beyond this log line.
            logger.error("Unable to link contact with keys: " + contactA + " and " + contactB + " due to: " + e);
        }
    }
}
