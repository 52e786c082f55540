package max

import android.content.Context
import android.database.Cursor
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Names the recipient of a delivery report row (report_recipients): the device contact that has
 * the row's number, else the number as stored for display.
 */
class ContactFormatter(val context: Context) : KoinComponent {
    fun formatName(cursor: Cursor): String? {
        val dialNumber = cursor.getString(cursor.getColumnIndex("dial_number"))
        val displayNumber = cursor.getString(cursor.getColumnIndex("display_number"))
        val name = if (dialNumber.isNullOrEmpty()) null else get<ContactLookup2>().lookupName(dialNumber)
        return if (name.isNullOrEmpty()) displayNumber else name
    }
}
