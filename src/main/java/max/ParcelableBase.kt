package max

import android.os.Parcelable

/**
 * Abstract base class for Parcelable types.
 */
abstract class ParcelableBase : Parcelable {
    override fun describeContents(): Int = 0
}
