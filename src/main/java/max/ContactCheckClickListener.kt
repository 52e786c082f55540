package max

import android.view.View

internal class ContactCheckClickListener(private val adapter: ContactSelectAdapter) : View.OnClickListener {

    override fun onClick(v: View) {
        // The row view's tag must hold its ViewHolder, or this cast throws.
        val holder = v.getTag() as ContactSelectAdapter.ViewHolder
        val cb = holder.checkBox!!
        // Pass the click on to the row's checkbox
        cb.performClick()
        // The click is kept only while adapter.checkBox is null; otherwise it is undone below.
        if (adapter.checkBox == null) {
            // Re-bind the row so it reflects the checkbox state
            val item = adapter.getItem(holder.position)
            if (item != null) {
                adapter.bindItem(item, holder)
            }
        } else {
            ContactSelectAdapter.log.info("Cancel user click on checkbox while not allowed")
            // Flips the checkbox back, reversing the performClick above.
            cb.isChecked = !cb.isChecked
        }
    }

}
