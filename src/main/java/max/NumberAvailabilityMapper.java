/*
 * Chooses a button state from a phone number and a call count. Count is checked before number, and
 * only a count of at most 1 with a non-empty number is enabled.
 */
package max;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;
public final class NumberAvailabilityMapper extends Lambda implements Function2 {
    public static final NumberAvailabilityMapper instance = new NumberAvailabilityMapper();

    public NumberAvailabilityMapper() {
        super(2);
    }

    @Override
    public final ButtonState invoke(Object phone, Object callCount) {
        String number = (String) phone;
        // Any count above 1, for example 2 or 3, disables the button even with a number; the count
        // is unboxed, so a null throws.
        if (((Integer) callCount).intValue() > 1) {
            return ButtonState.DISABLED_NOT_AVAILABLE_IN_2_CALLS;
        }
        boolean noNumber = true;
        // A null or empty string counts as no number.
        if (!(number == null || number.length() == 0)) {
            noNumber = false;
        }
        if (noNumber) {
            return ButtonState.DISABLED_NOT_AVAILABLE_NO_NUMBER;
        }
        return ButtonState.ENABLED;
    }
}
