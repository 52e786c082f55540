/*
 * Pairs a name with a numeric id, and equality and hashing use both fields; the boolean
 * constructor stores true as 1 and false as 0.
 */
package max;

public class KeyedId
{
  public String name;
  public Long id;
  
  public KeyedId(String name, long id)
  {
    this.name = name;
    this.id = Long.valueOf(id);
  }
  
  public KeyedId(String name, boolean enabled)
  {
    long value;
    if (enabled) {
      value = 1L;
    } else {
      value = 0L;
    }
    this.name = name;
    id = Long.valueOf(value);
  }
  
  @Override
  public boolean equals(Object other)
  {
    if (this == other) {
      return true;
    }
    if (!(other instanceof KeyedId)) {
      return false;
    }
    KeyedId otherKey = (KeyedId)other;
    // Assumes name is non-null, since both equals and hashCode dereference it; ids compare by
    // value, and two null ids count as equal.
    if (!name.equals(otherKey.name)) {
      return false;
    }
    Long ownId = id;
    Long otherId = otherKey.id;
    boolean same;
    if (ownId != null) {
      same = ownId.equals(otherId);
    } else {
      same = otherId == null;
    }
    return same;
  }
  
  @Override
  public int hashCode()
  {
    // Example: name "a" (hash 97) with id 5 gives 97*31 + 5 = 3012; a null id adds 0.
    int i = name.hashCode() * 31;
    Long ownId = id;
    int j;
    if (ownId != null) {
      j = ownId.hashCode();
    } else {
      j = 0;
    }
    return i + j;
  }
}
