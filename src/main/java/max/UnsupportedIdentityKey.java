/*
 * hashCode always throws, and equals returns true for the same instance, throws for another
 * instance of this type and returns false otherwise.
 */
package max;

import java.util.Objects;

public final class UnsupportedIdentityKey<L> {

  @Override
  public final int hashCode() {
    System.identityHashCode(null);
    throw null;
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj instanceof UnsupportedIdentityKey) {
      Objects.requireNonNull((UnsupportedIdentityKey) obj);
      throw null;
    }
    return false;
  }
}
