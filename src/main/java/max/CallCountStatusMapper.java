/*
 * Maps a call count to a button state. The mode is fixed at construction, and the three shared
 * instances cover modes 0 to 2. A count of exactly 2 is the only value that changes the result,
 * and a null count counts as not 2.
 */
package max;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
public final class CallCountStatusMapper extends Lambda implements Function1 {
    public static final CallCountStatusMapper conferenceMapper = new CallCountStatusMapper(0);
    public static final CallCountStatusMapper callStatusMapper = new CallCountStatusMapper(1);
    public static final CallCountStatusMapper singleCallMapper = new CallCountStatusMapper(2);
    public final int mode;

    public CallCountStatusMapper(int mode) {
        super(1);
        this.mode = mode;
    }

    @Override
    public final ButtonState invoke(Object o) {
        // Mode 0 gives the same results as mode 1: enabled unless exactly two calls are active.
        int i = this.mode;
        if (i != 0) {
            boolean notInTwoCalls = false;
            if (i == 1) {
                Integer it = (Integer) o;
                if (it == null || it.intValue() != 2) {
                    notInTwoCalls = true;
                }
                return notInTwoCalls ? ButtonState.ENABLED : ButtonState.DISABLED_NOT_AVAILABLE_IN_2_CALLS;
            } else if (i != 2) {
                // Any other mode throws a NullPointerException, because throw null raises one.
                throw null;
            } else {
                Integer count = (Integer) o;
                // Mode 2 inverts the others: it is enabled only at a count of 2, so a count of 1
                // or null gives DISABLED_NOT_AVAILABLE_IN_1_CALL.
                return (count == null || count.intValue() != 2) ? ButtonState.DISABLED_NOT_AVAILABLE_IN_1_CALL : ButtonState.ENABLED;
            }
        } else {
            Integer count = (Integer) o;
            if (count == null || count.intValue() != 2) {
                return ButtonState.ENABLED;
            }
            return ButtonState.DISABLED_NOT_AVAILABLE_IN_2_CALLS;
        }
    }
}
