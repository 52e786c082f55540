/*
 * Predicate over reported call events that keeps an event only when its event value is not in the
 * captured excluded set.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import com.cysadex.call.frontend.InAudioCallActivity;

import java.util.Set;

public final class ExcludedIdFilter extends Lambda implements Function1 {
    public final Set excludedIds;

    @Override
    public Object invoke(Object reportedCallEvent) {
        InAudioCallActivity.CallEventEntry callEventEntry = (InAudioCallActivity.CallEventEntry) reportedCallEvent;
        Intrinsics.checkNotNullParameter(callEventEntry, "reportedCallEvent");
        // The result is boxed because Function1 is raw here; with excluded set {A}, an entry whose
        // event is A gives false and any other event gives true.
        return Boolean.valueOf(!this.excludedIds.contains(((InAudioCallActivity.CallEventEntry) reportedCallEvent).getEvent()));
    }

    public ExcludedIdFilter(Set excludedIds) {
        super(1);
        this.excludedIds = excludedIds;
    }
}
