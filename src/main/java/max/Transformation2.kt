/*
 * Declares a clear operation and a parcelable sealed hierarchy whose Complex case holds a base,
 * transformation names, an optional size and string parameters.
 */
package max

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

interface Transformation2 {

  /**
   * Clears the contents.
   */
  fun clear()

  sealed class TransformationBase : Parcelable {
    @Parcelize
    data class Complex(
      val base: String,
      val transformations: List<String>,
      val size: Base?,
      val parameters: MutableMap<String, String>
    ) : TransformationBase()
  }
}
