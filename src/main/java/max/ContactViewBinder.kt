package max

import android.widget.ImageView
import android.widget.TextView

/**
 * Shows a contact lookup's result in views: name, label, picture and number, each optional. Used
 * directly as a lookup's result, it fills the views when the lookup completes.
 */
open class ContactViewBinder(
    private val nameView: TextView?,
    private val labelView: TextView?,
    private val pictureView: ImageView?,
    private val numberView: TextView?
) : ContactLookupResult() {

    override fun onLookupComplete() {
        bind(this)
    }

    /** Fills the views from [result]. */
    fun bind(result: ContactLookupResult) {
        nameView?.text = result.displayName
        labelView?.text = result.label
        numberView?.text = result.number
        pictureView?.let { ContactIdPhotoLoader.load(result.contactId, it, false) }
    }
}
