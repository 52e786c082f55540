/*
 * Value key pairing a class with a nullability flag, so two keys match only when both the class
 * and the flag are equal.
 */
package max;

public class ClassKey {

    public final Class<?> type;
    public final boolean nullable;

    public ClassKey(Class type, boolean nullable, UnusedMarker unused) {
        this.type = type;
        this.nullable = nullable;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ClassKey)) return false;
        ClassKey key = (ClassKey) obj;
        return key.type.equals(this.type) && key.nullable == this.nullable;
    }

    @Override
    public int hashCode() {
        // Mixes the class hash through an XOR and a multiply that wraps on int overflow, then XORs
        // in Boolean's hash so keys that differ only in nullable usually hash apart.
        int hash = (type.hashCode() ^ 1000003) * 1000003;
        return ((hash) ^ (Boolean.valueOf(nullable)).hashCode());
    }
}
