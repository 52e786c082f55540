/*
 * Loads one slice of call-list entries on a background thread through the AndroidX loader
 * framework, starting at an offset given at construction.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import java.util.List;

public final class CallHistoryLoader extends AsyncTaskLoader<List<CallListEntry>> {
    public static final TaggedLogger LOG = new TaggedLogger(CallHistoryLoader.class);
    public final CallListDao repository;
    public int offset;

    public CallHistoryLoader(Context context, CallListDao favouriteRepository, int initialOffset) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        this.repository = favouriteRepository;
        this.offset = initialOffset;
    }

    @Override
    public List<CallListEntry> loadInBackground() {
        // With no DAO supplied, the loader delivers null instead of throwing.
        List<CallListEntry> entryList = null;
        CallListDao callListDao = this.repository;
        if (callListDao != null) {
            LOG.info("Loading call history");
            // The offset is read at load time, so changing the public field before the next start
            // loads a different slice.
            entryList = callListDao.getLimited(this.offset);
        }
        return entryList;
    }

    @Override
    public void onReset() {
        super.onReset();
        onStopLoading();
    }

    @Override
    public void onStartLoading() {
        LOG.info("onStartLoading forceLoad");
        super.onStartLoading();
        // Forces a new load on every start and keeps no cached result, so each start queries the
        // DAO again.
        forceLoad();
    }
}
