package max

import android.database.Cursor

object AppUtils {

    /** Maps every row of cursor with mapper, in order, and closes it. A null cursor gives an empty list. */
    fun <T> cursorToList(cursor: Cursor?, mapper: (Cursor) -> T): List<T> {
        val list = ArrayList<T>()
        cursor?.use {
            while (it.moveToNext()) {
                list.add(mapper(it))
            }
        }
        return list
    }
}
