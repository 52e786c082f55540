package max

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

/** The member rows of a group contact screen: one name per row. */
class GroupContactMembersAdapter(context: Context, owner: GroupContactViewFragment) :
    ArrayAdapter<ContactsListData>(context, android.R.layout.simple_list_item_1) {

    /** Replaces the rows with the loaded members; null empties the list. */
    fun setData(data: List<ContactsListData>?) {
        setNotifyOnChange(false)
        clear()
        if (data != null) addAll(data)
        notifyDataSetChanged()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val row = super.getView(position, convertView, parent) as TextView
        row.text = getItem(position)?.displayName
        return row
    }
}
