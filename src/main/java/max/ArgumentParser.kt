/*
 * Reads command-line style arguments looking for `id` entries and records in four flags whether an
 * entry names this device, excludes it, or names a different device.
 */
package max

import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class ArgumentParser internal constructor(val enabled: Boolean) : KoinComponent {

  var parsed = false
  var selfIdFound = false
  var hasNegatedId = false
  var hasOtherEntry = false


  /**
   * Parses the `key=value` arguments after the first; an `id` entry is compared with this
   * device's id, a leading `!` negating it.
   */
  fun parseArgs(args: Array<String>) {
    parsed = true
    for (i in 1 until args.size) {
      val entry = args[i]
      // The limit of 2 keeps any further '=' inside the value, so "id=a=b" yields the value "a=b".
      val items = entry.split("=".toRegex(), 2).toTypedArray()
      if ("id" == items[0].trim { it <= ' ' }) {
        val id: String = items[1].trim { it <= ' ' }
        val identity = get<DeviceIdentity>().androidId
        // For example, on device abc, "id=!abc" sets hasNegatedId, while "id=!xyz" sets nothing.
        if (id.startsWith("!")) {

          if (id.substring(1) == identity) {
            hasNegatedId = true
          }
        } else if (id == identity) {
          selfIdFound = true

        } else {

          // Any plain id other than this device's sets this flag, even if another entry matches.
          hasOtherEntry = true

        }
      }
    }

  }


  companion object {
    val LOG = TaggedLogger(ArgumentParser::class.java)
  }
}
