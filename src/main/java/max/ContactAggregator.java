package max;

import android.content.ContentProviderOperation;
import android.provider.ContactsContract.AggregationExceptions;

/** Tells the contacts provider whether two raw contacts are joined into one contact. */
public final class ContactAggregator {
    private ContactAggregator() {
    }

    /**
     * Queues an aggregation exception for the two raw contacts; type is an
     * AggregationExceptions type (1 keep together, 2 keep separate).
     */
    public static void setAggregationException(long rawContactId1, long rawContactId2, int type, BatchOperations batch) {
        batch.add(ContentProviderOperation.newUpdate(AggregationExceptions.CONTENT_URI)
                .withValue(AggregationExceptions.TYPE, type)
                .withValue(AggregationExceptions.RAW_CONTACT_ID1, rawContactId1)
                .withValue(AggregationExceptions.RAW_CONTACT_ID2, rawContactId2)
                .build());
    }
}
