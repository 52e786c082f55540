/*
 * Value object holding two strings and an enabled flag. Equality and hashing cover all three
 * fields, and toString prints only salted hashes of the two strings, never their raw text.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
public final class KeyValueFlag {
    public static final TaggedLogger logger = new TaggedLogger(KeyValueFlag.class);

    public String first;
    public String second;
    public final boolean enabled;

    public KeyValueFlag(String first, String second, boolean enabled) {
        this.first = first;
        this.second = second;
        this.enabled = enabled;
        PrivacyHasher.hashWithSalt(first);
        PrivacyHasher.hashWithSalt(this.second);
    }

    @Override
    public String toString() {
        return PrivacyHasher.hashWithSalt(this.first) + ' ' + PrivacyHasher.hashWithSalt(this.second);
    }

    public KeyValueFlag(String first, String second, boolean enabled, int mask) {
        this.first = first;
        this.second = second;
        // Bit 4 of the mask means "use the default value" for enabled
        this.enabled = (mask & 4) != 0 ? true : enabled;
        PrivacyHasher.hashWithSalt(first);
        PrivacyHasher.hashWithSalt(this.second);
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof KeyValueFlag) {
                KeyValueFlag kvpFlag = (KeyValueFlag) obj;
                // Uses null-tolerant comparison, so two flags with null strings in the same places
                // and the same enabled value are equal.
                return Intrinsics.areEqual(this.first, kvpFlag.first) && Intrinsics.areEqual(this.second, kvpFlag.second) && this.enabled == kvpFlag.enabled;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        // Combines the fields with multiplier 31. A null string counts as 0 and enabled adds 1,
        // which matches equals, so equal flags hash alike.
        int hashCode = ((this.first != null ? this.first.hashCode() : 0) * 31 + (this.second != null ? this.second.hashCode() : 0)) * 31 + (this.enabled ? 1 : 0);
        return hashCode;
    }
}
