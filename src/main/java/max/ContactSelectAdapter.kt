/*
 * ContactSelectAdapter shows a selectable list of contacts and leaves the checked, enabled and
 * dimmed states and any extra binding to subclasses. setItems replaces the backing list with a
 * single change notification. getView inflates a row or reuses one and keeps its views in a
 * ViewHolder stored as the row's tag. It then shows a section initial, an avatar, presence, and
 * details that are looked up only when enabled. The contact repository is taken from the global
 * Koin container, and only the first time a lookup needs it.
 */
package max

import org.koin.core.context.GlobalContext
import org.koin.core.component.KoinComponent
import org.koin.core.Koin

import android.content.Context
import android.provider.ContactsContract
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

/**
 * Contact list adapter.
 *
 * @param lookupEnabled      Whether this adapter should look up contact details or not.
 */
abstract class ContactSelectAdapter(
    context: Context, private val lookupEnabled: Boolean
) : ArrayAdapter<ContactsListData>(context, 0), KoinComponent {
    var checkBox: CheckBox? = null

    /**
     * The repository is resolved once, under a lock, on first access. An adapter built with
     * lookupEnabled false never reads it.
     */
    private val lookupLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get(ContactRepository::class, null, null) as ContactRepository
    }

    private val mInflater: LayoutInflater = LayoutInflater.from(context)

    fun setItems(items: Collection<ContactsListData>) {
        // With auto-notify off, clear() and each add() stay silent, so the list refreshes once at
        // the end. An empty collection leaves the adapter empty but still notifies.
        setNotifyOnChange(false)
        clear()
        for (c in items) {
            add(c)
        }
        notifyDataSetChanged()
    }

    /**
     * This returns the process-wide Koin instance, so a container must already be started before
     * lookupLazy is first read.
     */
    override fun getKoin(): Koin {
        return GlobalContext.get()
    }

    override fun getView(position: Int, convertView1: View?, parent: ViewGroup): View {
        var convertView: View? = convertView1
        val currentItem = getItem(position)
        var h: ViewHolder?
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.im_add_participants_list_item, null)
            h = ViewHolder()
            h.photo = convertView.findViewById(R.id.contactPicture)
            h.nameView = convertView.findViewById(R.id.contactName)
            h.detailView = convertView.findViewById(R.id.itemText)
            h.presenceView = convertView.findViewById(R.id.presenceIndicator)
            h.checkBox = convertView.findViewById(R.id.selectedCheckBox)
            h.initialView =
                convertView.findViewById(R.id.add_participants_contact_first_name_initial)
            h.initialsView = convertView.findViewById(R.id.invite_participants_contact_item_initials)
            h.imOrSmsView = convertView.findViewById(R.id.imOrSmsIndicator)
            // The checkbox and the row both carry the holder as their tag. The else branch reads
            // it back from the row tag when the view is recycled.
            h.checkBox!!.tag = h
            convertView.tag = h
            convertView.setOnClickListener(ContactCheckClickListener(this))
        } else {
            h = convertView.tag as ViewHolder
        }
        // Determine if we need to show the section header
        val shouldShowSection: Boolean
        // A header shows when this name's first character differs from the previous one's, after
        // trimming characters up to space. For example, "Bob" after "Alice" shows 'B', while "
        // Adam" after "Alice" hides the header. A null or blank display name throws here.
        if (position != 0) {
            // If we aren't the first item, check if our name and the previous name's first character match...
            val lastName: String? = getItem(position - 1)!!.displayName
            val thisInitial: Char = getItem(position)!!.displayName!!.trim { it <= ' ' }.first()
            // If first characters match, we must be in the same section, so not showing our header.
            shouldShowSection = thisInitial != lastName!!.trim { it <= ' ' }.first()
            // If not the same section, we will display our header with our first char, no matter what.
        } else {
            shouldShowSection = true
        }

        h!!.position = position
        val initialView: TextView? = h.initialView
        initialView!!.text = getItem(position)!!.displayName!!.trim { it <= ' ' }[0].toString()
        // INVISIBLE rather than GONE keeps the initial's space reserved on every row.
        initialView.visibility = if (shouldShowSection) View.VISIBLE else View.INVISIBLE

        if (currentItem!!.isGroup()) {
            h.photo?.let {
                AvatarLoader.showResource(
                    it,
                    R.drawable.ic_contact_group
                )
            }
        } else {
            if (h.photo != null) {
                h.photo?.let { AvatarLoader.loadContact(it, currentItem.contactId(), false, 2) }
            }

            if (h.initialsView != null) h.initialsView?.text =
                ContactRepository.getInitials(currentItem.displayName)
        }
        h.nameView!!.text = currentItem.displayName
        val displayString = currentItem.presence
        // The presence level picks the indicator drawable's level, and its text fills the detail
        // view.
        if (displayString != null) {
            h.presenceView!!.setImageLevel(displayString.level)
            h.detailView!!.text = displayString.text
        }
        // DetailText = Presence description, DetailIcon = Presence level
        h.detailView!!.visibility =
            if (displayString == null) View.INVISIBLE else View.VISIBLE
        h.presenceView!!.visibility =
            if (displayString != null) View.VISIBLE else View.INVISIBLE

        // Only look up details if lookupEnabled is set.
        if (!currentItem.isGroup()) {
            // The lookup URI is built from the contact id and lookup key. With lookups disabled,
            // an empty map is stored, so subclasses always see a non-null details map.
            val contactUri = ContactsContract.Contacts.getLookupUri(
                currentItem.contactId(),
                currentItem.lookupKey
            )
            val details: HashMap<String, String> =
                if (lookupEnabled) lookupLazy.value.lookupDetails(contactUri) else HashMap<String, String>()
            h.details = details
            h.sourceKey = currentItem.sourceKey
        } else {
            // Groups get empty details and a null source key, so a recycled holder keeps nothing
            // from a previous contact.
            h.details = HashMap<String, String>()
            h.sourceKey = null
        }

        // The subclass hooks run after the holder's details and sourceKey are filled for this row.
        h.checkBox?.setChecked(isItemChecked(currentItem, h))
        h.checkBox?.setEnabled(isItemEnabled(currentItem, h))

        // Alpha is set on every bind, so a recycled row that was dimmed returns to full opacity.
        // Dimmed rows are drawn at 30%.
        convertView.alpha = if (isItemDimmed(currentItem, h)) .3f else 1f

        bindExtras(currentItem, h)

        return convertView
    }

    abstract fun isItemChecked(contact: ContactsListData, holder: ViewHolder?): Boolean

    abstract fun isItemEnabled(contact: ContactsListData, holder: ViewHolder?): Boolean

    abstract fun isItemDimmed(contact: ContactsListData, holder: ViewHolder?): Boolean

    abstract fun bindItem(contact: ContactsListData, holder: ViewHolder?)

    abstract fun bindExtras(contact: ContactsListData, holder: ViewHolder?)

    /**
     * The holder caches the row's child views, so lookups by id happen only once per inflated row.
     */
    class ViewHolder {
        var photo: ImageView? = null
        var nameView: TextView? = null
        var detailView: TextView? = null
        var presenceView: ImageView? = null
        var checkBox: CheckBox? = null

        /**
         * Details looked up for this contact.
         */
        var details: HashMap<String, String>? = null
        var sourceKey: String? = null
        var initialView: TextView? = null
        var imOrSmsView: ImageView? = null
        var initialsView: TextView? = null

        // This is rewritten on each bind, so after recycling it holds the row currently shown.
        var position = 0
    }

    companion object {
        val log = TaggedLogger(ContactSelectAdapter::class.java)
    }
}
