/*
 * Mutable, serializable holder for one long whose text form is the decimal number.
 */
package max;

import java.io.Serializable;

public final class LongValue implements Serializable {
    public long value;

    @Override
    public String toString() {
        return String.valueOf(this.value);
    }
}
