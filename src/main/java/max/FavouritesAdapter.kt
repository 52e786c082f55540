package max

import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import io.reactivex.subjects.PublishSubject

/**
 * The stored favourites in a row: each a picture with the name below. A tap is published on
 * onItemClickSubject; a long press opens the context menu of the hosting ContextMenuRecyclerView.
 */
class FavouritesAdapter : RecyclerView.Adapter<FavouritesAdapter.ViewHolder>() {
    val items: MutableList<FavouriteEntity> = ArrayList()

    val onItemClickSubject: PublishSubject<FavouriteEntity> = PublishSubject.create()

    class ViewHolder(root: LinearLayout, val picture: ImageView, val name: TextView) : RecyclerView.ViewHolder(root)

    /** Shows the given favourites in place of the current ones. */
    fun update(favourites: List<FavouriteEntity>) {
        items.clear()
        items.addAll(favourites)
        notifyDataSetChanged()
    }

    /**
     * The favourite at position as a contacts list row, or null when there is none. A contact
     * favourite carries its lookup URI string in lookupKey.
     */
    fun getData(position: Int): ContactsListData? {
        val favourite = items.getOrNull(position) ?: return null
        return if (favourite.isGroupContact) {
            ContactsListData(ContactsListData.ContactKind.GROUP_CONTACT, favourite.groupId ?: -1L, null,
                favourite.groupName, null, false)
        } else {
            ContactsListData(ContactsListData.ContactKind.CONTACT, favourite.contactId ?: -1L, favourite.lookupUri,
                favourite.name, favourite.jid, false)
        }
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val context = parent.context
        val size = (PICTURE_SIZE_DP * context.resources.displayMetrics.density).toInt()
        // The picture is the pressed view; its parent (the row) is a direct child of the list,
        // as ContextMenuRecyclerView expects.
        val picture = ImageView(context).apply {
            layoutParams = LinearLayout.LayoutParams(size, size)
            isLongClickable = true
        }
        val name = TextView(context).apply {
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            gravity = Gravity.CENTER
        }
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            layoutParams = RecyclerView.LayoutParams(size * 2, ViewGroup.LayoutParams.WRAP_CONTENT)
            addView(picture)
            addView(name)
        }
        return ViewHolder(root, picture, name)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val favourite = items[position]
        // A row hidden when its swipe started a drag shows again on rebind.
        holder.itemView.visibility = View.VISIBLE
        if (favourite.isGroupContact) {
            holder.name.text = favourite.groupName
            holder.picture.setImageResource(R.drawable.ic_contact_group)
        } else {
            holder.name.text = favourite.name
            ContactIdPhotoLoader.load(favourite.contactId, holder.picture, false)
        }
        holder.picture.setOnClickListener { onItemClickSubject.onNext(favourite) }
    }

    companion object {
        private const val PICTURE_SIZE_DP = 48
    }
}
