/*
 * Holds one call list row read from a database cursor, together with the contact numbers and
 * presence entries looked up for its dialled number. The constructor is private, so instances come
 * only from fromCursor, which reads each column by name and gets ContactNumberLookup and
 * ContactNameFormatter through Koin. Equality and hashing cover all ten fields, so two entries
 * match only when every value, including both looked-up lists, is equal.
 */
package max

import org.koin.core.component.KoinComponent
import org.koin.core.component.get

import android.database.Cursor
import java.util.HashMap

/**
 * Class for a list entry in the call list.
 */
class CallListEntry private constructor(
  val number: String?,
  val numbers: List<ContactDetails>?,
  val serverName: String?,
  val type: Int,
  val date: Long,
  val presences: List<PresenceEntry>?,
  val isServer: Boolean,
  val id: Int,
  val messageId: String?,
  val duration: Long?
) {

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is CallListEntry) return false

    if (number != other.number) return false
    if (numbers != other.numbers) return false
    if (serverName != other.serverName) return false
    if (type != other.type) return false
    if (date != other.date) return false
    if (presences != other.presences) return false
    if (isServer != other.isServer) return false
    if (id != other.id) return false
    if (messageId != other.messageId) return false
    if (duration != other.duration) return false

    return true
  }

  /**
   * Folds the fields in the same order as equals with the usual 31 multiplier; null fields add 0,
   * and the nullable duration's hashCode also yields 0 for null.
   */
  override fun hashCode(): Int {
      var result = number?.hashCode() ?: 0
      result = 31 * result + (numbers?.hashCode() ?: 0)
      result = 31 * result + (serverName?.hashCode() ?: 0)
      result = 31 * result + type
      result = 31 * result + date.hashCode()
      result = 31 * result + (presences?.hashCode() ?: 0)
      // The Boolean adds 1 or 0, so entries differing only in isServer hash differently.
      result = 31 * result + (if (isServer) 1 else 0)
      result = 31 * result + id
      result = 31 * result + (messageId?.hashCode() ?: 0)
      result = 31 * result + duration.hashCode()
      return result
  }

  /**
   * Leaves out numbers, presences and messageId, so two unequal entries can print the same text.
   */
  override fun toString(): String {
    val builder = StringBuilder().append("<")
    builder.append("CallListEntry ")
    builder.append("serverName:").append(serverName)
    builder.append(" number:").append(number)
    builder.append(" type:").append(type)
    builder.append(" date:").append(date)
    builder.append(" duration:").append(duration)
    builder.append(" isServer:").append(isServer)
    builder.append(" id:").append(id).append(">")
    return builder.toString()
  }

  companion object: KoinComponent {

    /**
     * Construct a CallListEntry object from the cursor passed in.
     */
    fun fromCursor(cursor: Cursor, presenceCache: HashMap<String, BuddyStatus>): CallListEntry {
      val idx_dn_dial = cursor.getColumnIndex("dn_dial")
      val number = cursor.getString(idx_dn_dial)
      val contactLookup: ContactNumberLookup = get()
      // The lookup takes the raw dialled string as stored, and the resulting list may be null.
      val numbers = contactLookup.findContactNumbers(number)
      val contactNameFormatter: ContactNameFormatter = get()
      // Presence comes from the caller's presenceCache, so one cache can be shared across all rows
      // of a cursor.
      val presenceEntry = contactNameFormatter.getPresenceEntries(number, presenceCache)

      val idx_cpName = cursor.getColumnIndex("cp_name")
      val serverName = cursor.getString(idx_cpName)
      val idx_type = cursor.getColumnIndex("type")
      val type = cursor.getInt(idx_type)
      val idx_datetime = cursor.getColumnIndex("datetime")
      val date = cursor.getLong(idx_datetime)
      val idx_isServer = cursor.getColumnIndex("is_server")
      // is_server is stored as an integer, and only the value 1 becomes true when the entry is
      // built.
      val isServer = cursor.getInt(idx_isServer)
      val idx__id = cursor.getColumnIndex("_id")
      val id = cursor.getInt(idx__id)
      val idx_cp_message_id = cursor.getColumnIndex("cp_message_id")
      val messageId = cursor.getString(idx_cp_message_id)
      // Read through the helper rather than getLong, so duration is the nullable Long the
      // constructor expects.
      val duration = CommonUtils.getLongColumn(cursor, "duration")

      return CallListEntry(
        number, numbers, serverName, type, date, presenceEntry, (isServer == 1), id, messageId, duration
      )
    }
  }
}
