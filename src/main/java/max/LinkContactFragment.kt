package max

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle

/**
 * Contact list used to pick a contact to link to. The lookup URI of the chosen contact is
 * returned to the calling activity.
 */
class LinkContactFragment : BaseContactsListFragment() {

    /**
     * Reads the ID of the contact to exclude.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getLong returns 0 when "contact_id" is absent, so callers always pass it.
        contactId = requireArguments().getLong("contact_id")
        log.info("Exclude contact ID: $contactId")
    }

    /**
     * Finishes the activity, returning the lookup URI of the user's selected contact.
     */
    override fun onContactLookupSelected(lookupUri: Uri) {
        val intent = Intent()
        // The caller reads the lookup URI back as a string under the "ContactLookupUri" key.
        intent.putExtra("ContactLookupUri", lookupUri.toString())
        // Throws if the fragment is no longer attached to an activity.
        parentActivity!!.setResult(Activity.RESULT_OK, intent)
        parentActivity!!.finish()
    }

    override fun onViewDestroyed() {}
    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private val log = TaggedLogger(LinkContactFragment::class.java)
    }
}
