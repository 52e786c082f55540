/*
 * Value object for a rule made of an order, a number and a ringing timeout, compared and hashed
 * over all three fields.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
public final class FmfmRule {

    public final int order;
    public final String number;
    public final int ringingTimeout;

    public FmfmRule(int order, String number, int ringingTimeout) {
        this.order = order;
        this.number = number;
        this.ringingTimeout = ringingTimeout;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof FmfmRule) {
                FmfmRule that = (FmfmRule) other;
                // The number is compared null-safely, so two rules with null numbers and equal
                // ints are equal.
                if (this.order != that.order || !Intrinsics.areEqual(this.number, that.number) || this.ringingTimeout != that.ringingTimeout) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // With order 2, a null number and a timeout of 30, the hash is (2*31+0)*31+30 = 1952.
        int result = this.order * 31;
        String str = this.number;
        return ((result + (str != null ? str.hashCode() : 0)) * 31) + this.ringingTimeout;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The printed prefix is "FMFMRule", which differs from the class name.
        sb.append("FMFMRule(order=");
        sb.append(this.order);
        sb.append(", number=");
        sb.append(this.number);
        sb.append(", ringingTimeout=");
        sb.append(this.ringingTimeout);
        sb.append(")");
        return sb.toString();
    }
}
