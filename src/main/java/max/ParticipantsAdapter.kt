package max

import android.content.Context
import android.database.Cursor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CursorAdapter
import android.widget.TextView

/**
 * Rows of the group participants list: one line per participant with the name the contacts give
 * it (the JID when it has none). The cursor comes from the fragment's loader.
 */
class ParticipantsAdapter(context: Context, val fragment: GroupParticipantsFragment) :
    CursorAdapter(context, null, 0) {

    override fun newView(context: Context, cursor: Cursor, parent: ViewGroup): View =
        LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false)

    override fun bindView(view: View, context: Context, cursor: Cursor) {
        view.findViewById<TextView>(android.R.id.text1).text = Contact.fromContactCursor(context, cursor).displayName
    }
}
