/*
 * A value type naming a feature with a version, written to a Parcel in the safe-parcel field
 * layout. It keeps two version fields. getVersion picks the long one unless it is -1, and equals,
 * hashCode, toString and parcel field 3 all use that picked value.
 */
package max;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.Arrays;

public class Feature extends ParcelableBase {

  public static final Parcelable.Creator<Feature> CREATOR = new FeatureCreator();
  /** The name of this feature. */
  public final String name;
  /** The version of this feature. */
  @Deprecated
  public final int oldVersion;
  /** The version of this feature. */
  public final long longVersion;

  public Feature(String name, int oldVersion, long longVersion) {
    this.name = name;
    this.oldVersion = oldVersion;
    this.longVersion = longVersion;
  }

  /** Returns the long version, or the old version when the long version is -1. */
  public long getVersion() {
    // -1 marks the long version as unset. For example, (name, 5, -1) reports 5 while (name, 5, 7)
    // reports 7.
    long version = this.longVersion;
    if (version == -1L) {
      return this.oldVersion;
    }
    return version;
  }

  @Override
  public boolean equals(Object o) {
    String str;
    if ((o instanceof Feature)) {
      Feature other = (Feature)o;
      if (((str = this.name) != null && str.equals(other.name))
          || (this.name == null && other.name == null)) {
        // Compares effective versions, so ("a", 3, -1) equals ("a", 0, 3).
        if (getVersion() == other.getVersion()) {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Hashes the same name and effective version that equals compares, so equal objects get equal
    // hashes.
    return Arrays.hashCode(new Object[] {name, Long.valueOf(getVersion())});
  }

  @Override
  public String toString() {
    Objects.ToStringHelper helper = Objects.toStringHelper(this);
    helper.add("name", name);
    helper.add("version", Long.valueOf(getVersion()));
    return helper.toString();
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // The position returned here must be handed to finishObjectHeader, which records the total
    // length of the written fields.
    int headerStart = SafeParcelWriter.beginObjectHeader(parcel);
    SafeParcelWriter.writeString(parcel, 1, name, false);
    int oldVersion = this.oldVersion;
    // Field 2 holds a 4-byte int and field 3 an 8-byte long.
    SafeParcelWriter.writeInt(parcel, 2, oldVersion);
    long version = getVersion();
    // Field 3 carries the effective version, so a -1 long version is written as the old int
    // version.
    SafeParcelWriter.writeLong(parcel, 3, version);
    SafeParcelWriter.finishObjectHeader(parcel, headerStart);
  }
}
