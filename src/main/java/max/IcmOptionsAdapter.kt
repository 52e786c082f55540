/*
 * Binds each UiModel in items to one inflated status row. Rows are recycled, so every bind
 * rewrites the text, the radio button and the click listener rather than trusting the row's
 * earlier state.
 */
package max

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

/**
 * The ICM profiles as rows: each shows its name and whether it is the active one; a tap hands the
 * row's profile to profileListener.
 */
class IcmOptionsAdapter(@JvmField val profileListener: (CallForwardProfile) -> Any?) :
    RecyclerView.Adapter<IcmOptionsAdapter.RowHolder>() {

    /**
     * Assigning a new list doesn't refresh the RecyclerView by itself. A notify call has to follow
     * for the rows to change.
     */
    var items: List<IcmOptionsFragment.UiModel> = emptyList()

    class RowHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RowHolder(LayoutInflater.from(parent.context).inflate(R.layout.call_manager_status_row, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val item = items[position]
        holder.itemView.findViewById<TextView>(R.id.call_manager_status_text).text = item.profile.profileName
        holder.itemView.findViewById<RadioButton>(R.id.call_manager_status_radio_button).isChecked = item.isChecked
        // A new listener on every bind ties a tap to this position's item, not to the item the
        // recycled row showed before.
        holder.itemView.setOnClickListener(ItemClickListener(this, item))
    }

    companion object {
        @JvmField
        val logger = TaggedLogger(IcmOptionsAdapter::class.java)
    }
}
