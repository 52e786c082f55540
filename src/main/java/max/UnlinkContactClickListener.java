/*
 * Confirms a contact unlink from a dialog. Each raw contact behind the lookup URI gets an
 * aggregation exception against every other raw contact, written in batches through the content
 * resolver. Failures are logged and not rethrown, and the activity is finished whether or not the
 * unlink succeeded.
 */
package max;

import org.koin.java.KoinJavaComponent;
import kotlin.jvm.internal.Intrinsics;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class UnlinkContactClickListener implements DialogInterface.OnClickListener {

    public final Uri lookupUri;

    public final Activity activity;

    public UnlinkContactClickListener(Uri lookupUri, Activity activity) {
        this.lookupUri = lookupUri;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Uri lookupUri = this.lookupUri;
        Activity activity = this.activity;
        ContactIntents.LOG.logUserAll("Confirmed unlink: ", lookupUri);
        ContactLinker contactLinker = KoinJavaComponent.get(ContactLinker.class);
        Objects.requireNonNull(contactLinker);
        Intrinsics.checkNotNullParameter(lookupUri, "lookupUri");
        ContactLinker.logger.info("Separating contact with key: " + lookupUri);
        try {
            long key = contactLinker.contactUtils.getContactId(lookupUri);
            List<Long> rawContactIds = contactLinker.getRawContactIds(key);
            Object companion = BatchOperations.Companion;
            ContentResolver contentResolver = contactLinker.contentResolver;
            Intrinsics.checkNotNullExpressionValue(contentResolver, "contentResolver");
            BatchOperations batchOperations = new BatchOperations(contentResolver, "unlink contact", 400);
            // Looping over a copy lets each ID be removed from the live list, so every pair is
            // visited once. For IDs 1, 2 and 3 the pairs are (1,2), (1,3) and (2,3).
            for (Long rawContactId : new ArrayList<>(rawContactIds)) {
                long longValue = rawContactId.longValue();
                rawContactIds.remove(Long.valueOf(longValue));
                for (Long otherRawContactId : rawContactIds) {
                    ContactAggregator.setAggregationException(longValue, otherRawContactId.longValue(), 2, batchOperations);
                    Throttler throttler = contactLinker.throttler;
                    String uri = lookupUri.toString();
                    Intrinsics.checkNotNullExpressionValue(uri, "lookupUri.toString()");
                    throttler.get(uri).reset();
                }
                // applyIfFull runs after each raw contact and sends the batch once it is full, and
                // applyAll after the loop sends whatever remains.
                batchOperations.applyIfFull();
            }
            batchOperations.applyAll();
        } catch (Exception e) {
            ContactLinker.logger.error("Unable to unlink contact with look-up key: " + lookupUri + " due to: " + e);
        }
        // A null activity only skips the finish; the unlink itself does not use the activity.
        if (activity != null) {
            activity.finish();
        }
    }
}
