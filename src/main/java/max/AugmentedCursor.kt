package max

import android.database.Cursor
import android.database.CursorWrapper

/**
 * A cursor that carries one extra value per row, worked out outside the database (the message
 * list attaches each row's sender and message body). values[i] belongs to row i.
 */
class AugmentedCursor<T>(cursor: Cursor, private val values: List<T?>) : CursorWrapper(cursor) {
    /** The value attached to the current row, or null when none is attached. */
    val value: T?
        get() = values.getOrNull(position)
}
