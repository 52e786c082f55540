/*
 * Offers recipient suggestions for the text typed in the recipient box. The Filter runs `search`
 * off the main thread and hands its list to `publishResults`, which swaps `items` on the main
 * thread and refreshes the dropdown. `search` can query phone numbers through the provider's
 * filter uri, chat addresses through data rows, or both, as the constructor flags allow. Results
 * are merged into one ordered set, so a recipient equal to one already found is listed once.
 * `getView` and `convertResultToString` then render each `ImRecipient` for the list and for the
 * box.
 */
package max

import android.app.Activity
import android.net.Uri
import android.provider.ContactsContract
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.TextView
import org.koin.core.context.GlobalContext

/**
 * Suggests recipients for the text typed in the recipient entry box, from the device contacts.
 * imContacts offers IM addresses, phoneNumbers offers phone numbers, onlineOnly keeps only IM
 * contacts that are online, groupContacts is whether the screen accepts group contacts.
 */
class ContactPicker(
    private val activity: Activity,
    private val imContacts: Boolean,
    private val phoneNumbers: Boolean,
    private val onlineOnly: Boolean,
    private val groupContacts: Boolean
) : BaseAdapter(), ContactPickerConfig {

    /**
     * This list is replaced only in `publishResults`, so the count stays 0 until a filter has run.
     */
    private var items: List<ImRecipient> = emptyList()

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): Any = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled row is reused when it is a `TextView`; otherwise a one-line dropdown row is
        // inflated and not attached, because the list attaches it.
        val view = convertView as? TextView
            ?: (activity.layoutInflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false) as TextView)
        val recipient = items[position]
        // A null name becomes "", and `trim` drops the space left over, so only the label is
        // shown.
        view.text = "${recipient.displayNameOrDefault ?: ""} ${recipient.getLabel(activity)}".trim()
        return view
    }

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // Null or blank input gives no suggestions without querying; other input is trimmed,
            // e.g. "  ann " is searched as "ann".
            val found = if (constraint.isNullOrBlank()) emptyList() else search(constraint.toString().trim())
            return FilterResults().apply {
                values = found
                count = found.size
            }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // Missing results, or values that are not a list, leave the dropdown empty; an empty
            // result invalidates the data set instead of reporting a change.
            items = (results?.values as? List<ImRecipient>) ?: emptyList()
            if (items.isEmpty()) notifyDataSetInvalidated() else notifyDataSetChanged()
        }

        // Picking a suggestion writes its display name into the box, or "" when it has none.
        override fun convertResultToString(resultValue: Any?): CharSequence =
            (resultValue as? ImRecipient)?.displayNameOrDefault ?: ""
    }

    private fun search(text: String): List<ImRecipient> {
        // Insertion order is kept, so phone matches come before chat matches, and an equal
        // recipient is added only once.
        val found = LinkedHashSet<ImRecipient>()
        val resolver = activity.contentResolver
        if (phoneNumbers) {
            // `Uri.encode` escapes the text so that it stays a single path segment of the filter
            // uri.
            val uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, Uri.encode(text))
            resolver.query(uri, arrayOf(
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.TYPE,
                ContactsContract.CommonDataKinds.Phone.LABEL), null, null, null)?.use { c ->
                while (c.moveToNext()) {
                    // Column indexes follow the projection: 0 name, 1 number, 2 type, 3 label.
                    // Rows without a number are skipped.
                    val number = c.getString(1) ?: continue
                    // This gives the localized name of the type, or the row's own label for a
                    // custom type.
                    val label = ContactsContract.CommonDataKinds.Phone.getTypeLabel(
                        activity.resources, c.getInt(2), c.getString(3)).toString()
                    found.add(ImRecipient.fromPhoneNumberWithLabel(c.getString(0), number, label))
                }
            }
        }
        if (imContacts) {
            // The presence source is fetched from Koin only when `onlineOnly` is set; when it is
            // null, the online check below is skipped.
            val presence: ContactsRepository? =
                if (onlineOnly) GlobalContext.get().get(ContactsRepository::class, null, null) else null
            // The text matches any part of the name or chat address through LIKE "%text%", passed
            // as selection arguments rather than written into the SQL.
            resolver.query(ContactsContract.Data.CONTENT_URI, arrayOf(
                ContactsContract.Data.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Im.DATA),
                "${ContactsContract.Data.MIMETYPE} = ? AND (${ContactsContract.Data.DISPLAY_NAME} LIKE ? OR ${ContactsContract.CommonDataKinds.Im.DATA} LIKE ?)",
                arrayOf(ContactRepository.IM_MIME_TYPE, "%$text%", "%$text%"), null)?.use { c ->
                while (c.moveToNext()) {
                    val jid = c.getString(1) ?: continue
                    // A contact whose presence is unknown counts as offline and is skipped.
                    if (presence != null && presence.getPresence(jid)?.isOnline != true) continue
                    found.add(ImRecipient.fromJid(c.getString(0), jid))
                }
            }
        }
        return found.toList()
    }
}
