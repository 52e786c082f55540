package max;

import com.cysadex.call.frontend.InAudioCallActivity;

import java.util.Set;

public final class ExcludedIdFilter extends vx2 implements zw2 {
    public final Set excludedIds;

    @Override
    public Object o(Object reportedCallEvent) {
        InAudioCallActivity.CallEventEntry callEventEntry = (InAudioCallActivity.CallEventEntry) reportedCallEvent;
        tx2.e(callEventEntry, "reportedCallEvent");
        // True keeps an entry; any entry whose event is in excludedIds gives false. The set is
        // held by reference.
        return Boolean.valueOf(!this.excludedIds.contains(((InAudioCallActivity.CallEventEntry) reportedCallEvent).event));
    }

    public ExcludedIdFilter(Set excludedIds) {
        this.excludedIds = excludedIds;
        super(1);
    }
}
