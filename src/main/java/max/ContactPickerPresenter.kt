package max

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckedTextView
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.ListFragment

/**
 * Contact list with a check mark per row, shown inside a ContactsFragment. The selection itself
 * is kept by the listener: ticking a row selects one of the contact's numbers (asking which one
 * when it has several), unticking it unselects the contact.
 */
class ContactPickerPresenter : ListFragment() {

    /** What the list asks of and tells its host about the selection. */
    interface PickerListener {
        fun isSelected(contact: ContactsListData): Boolean
        fun onNumberSelected(contact: ContactsListData, number: String)
        fun onContactUnselected(contact: ContactsListData)
        fun onSelectionReset()
    }

    private val host: Activity
        get() = requireActivity()

    /** The ContactsFragment this list is shown in. */
    private val listener: PickerListener
        get() = parentFragment as PickerListener

    private lateinit var adapter: ArrayAdapter<ContactsListData>

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        adapter = object : ArrayAdapter<ContactsListData>(host, android.R.layout.simple_list_item_multiple_choice) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val row = super.getView(position, convertView, parent) as CheckedTextView
                val contact = getItem(position)!!
                row.text = contact.displayName
                row.isChecked = listener.isSelected(contact)
                return row
            }
        }
        listAdapter = adapter
    }

    /** Shows the loaded contacts, then tells the listener the list was reset. */
    fun setContacts(contacts: List<ContactsListData>) {
        if (!::adapter.isInitialized) return
        adapter.setNotifyOnChange(false)
        adapter.clear()
        adapter.addAll(contacts)
        adapter.notifyDataSetChanged()
        listener.onSelectionReset()
    }

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        val contact = adapter.getItem(position) ?: return
        val numbers = contact.phoneNumbers
        when {
            listener.isSelected(contact) -> listener.onContactUnselected(contact)
            numbers.size == 1 -> listener.onNumberSelected(contact, numbers[0])
            numbers.size > 1 -> AlertDialog.Builder(host)
                .setTitle(contact.displayName)
                .setItems(numbers.toTypedArray<CharSequence>()) { _, which ->
                    listener.onNumberSelected(contact, numbers[which])
                    adapter.notifyDataSetChanged()
                }
                .show()
        }
        adapter.notifyDataSetChanged()
    }
}
