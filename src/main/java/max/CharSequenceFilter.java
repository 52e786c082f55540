package max;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.IntRange;
public final class CharSequenceFilter extends Lambda implements Function1 {
    public final CharSequence sequence;

    public CharSequenceFilter(CharSequence charSequence) {
        super(1);
        this.sequence = charSequence;
    }

    /**
     * Maps an IntRange to the part of the stored sequence it covers; a null span throws.
     */
    @Override
    public Object invoke(Object value) {
        IntRange range = (IntRange) value;
        Intrinsics.checkParameterIsNotNull(range, "it");
        return StringUtils.substring(this.sequence, range);
    }
}
