package max;

import android.text.TextUtils;

/**
 * A phone number with an optional name.
 */
public final class SimplePhoneNumber {
    /**
     * Name belonging to the number.
     */
    public String name;

    /**
     * The number.
     */
    public final String number;

    /**
     * Init with name and number from parameter.
     *
     * @param name Name belonging to the number.
     * @param number The number.
     */
    public SimplePhoneNumber(String name, String number) {
        // Name stays mutable. Changing it alters equals and hashCode, so an instance already in a
        // hash-based set or map can no longer be found.
        this.name = name;
        this.number = number;
    }

    /**
     * Equal if name and number are equal.
     *
     * @param other Object to compare.
     */
    public boolean equals(Object other) {
        try {
            // Any type other than SimplePhoneNumber ends in the ClassCastException below and
            // compares unequal.
            if (other == null) return false;
            if (this == other) return true;
            SimplePhoneNumber o = (SimplePhoneNumber) other;

            // Two null names, or two null numbers, count as equal.
            if (TextUtils.equals(this.name, o.name) && TextUtils.equals(this.number, o.number))
                return true;
        } catch (ClassCastException cast) {
            // do nothing
        }

        return false;
    }

    /**
     * Return hash code based on name and number.
     */
    public int hashCode() {
        // Null fields hash as 0, which keeps this consistent with equals.
        int result = name == null ? 0 : name.hashCode();
        result = 31 * result + (number != null ? number.hashCode() : 0);
        return result;
    }

    /**
     * Return name and number.
     */
    public String toString() {
        return "SimpleICMPhoneNumber(name=" + this.name + ", number=" + this.number + ")";
    }
}
