/*
 * Supplies Koin definition parameters on demand: each invoke packs the holder's context into a
 * one-element parameter set.
 */
package max;

import org.koin.core.parameter.DefinitionParametersKt;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

/** Koin parameters for the rating notification's FeedbackTracker: the holder's context. */
public final class RatingNotificationParameters extends Lambda implements Function0 {
    public final KoinContextHolder holder;

    public RatingNotificationParameters(KoinContextHolder holder) {
        super(0);
        this.holder = holder;
    }

    @Override
    public Object invoke() {
        // The field is read at each invoke, so the context held at lookup time is the one passed.
        return DefinitionParametersKt.parametersOf(new Object[] { this.holder.context });
    }
}
