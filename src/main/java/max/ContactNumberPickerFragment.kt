/*
 * A fragment that lets the user pick one phone number from the contacts list and hands it back to
 * the hosting activity as its result. There are two ways to pick a number. Tapping a list row
 * passes that row's single number straight to returnChosenNumber. Selecting a contact by lookup
 * URI opens ChooseNumberDialogFragment with a ContactsPickListener wrapping this fragment.
 * returnChosenNumber sets the activity result, records an analytics event and finishes the
 * activity. The displayNumbers map survives recreation by being split into two parallel string
 * arrays in the saved-state bundle.
 */
package max

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import org.koin.android.ext.android.get

class ContactNumberPickerFragment : BaseContactsListFragment() {
    private var displayNumbers: MutableMap<String, String>? = null

    /**
     * A null number is treated as cancellation. With a non-null number the result is RESULT_OK and
     * carries both the number and the name, and the name may itself be null.
     */
    fun returnChosenNumber(number: String?, name: String?) {
        // Both values are passed through PrivacyHasher before logging, so the raw number and name
        // stay out of the log.
        LOG.info("User has chosen a number: ${PrivacyHasher.hashWithSalt(number)} for name ${PrivacyHasher.hashWithSalt(name)}")
        val status: String
        if (number != null) {
            val returnData = Intent()
            returnData.putExtra("ContactNumber", number)
            returnData.putExtra("ContactNameKey", name)
            parentActivity.setResult(Activity.RESULT_OK, returnData)
            status = "Completed"
        } else {
            LOG.info("User has not chosen a number")
            parentActivity.setResult(Activity.RESULT_CANCELED)
            status = "Cancelled"
        }

        // The status parameter is "Completed" or "Cancelled", depending on which branch above ran.
        get<AnalyticsTracker>().sendEventWithParam("Call Manager change forwarding number with contact",
                                                   "Action completed",
                                                   status)
        // The activity is finished only after setResult, so the chosen result is in place when it
        // closes.
        parentActivity.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let {
            // Restore the display numbers state
            val keys = it.getStringArray("display_number_keys")
            if (keys != null) {
                val values = it.getStringArray("display_number_values")
                // Keys and values are re-paired by index, for example keys [a, b] with values [x,
                // y] give {a=x, b=y}.
                displayNumbers = HashMap(keys.size)
                for (pos in keys.indices) {
                    displayNumbers!![keys[pos]] = values!![pos]
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Save the display numbers state
        displayNumbers?.let {
            // The values are read in the order of this keys array, so index i in both saved arrays
            // refers to the same entry.
            val keys = it.keys.toTypedArray()
            outState.putStringArray("display_number_keys", keys)
            val values = keys.map { key -> it[key] }.toTypedArray()
            outState.putStringArray("display_number_values", values)
        }
    }

    override fun onViewDestroyed() {
    }

    override val isPresenceEnabled = true
    override val isSearchEnabled = true

    override fun onContactLookupSelected(lookupUri: Uri) {
        val description = "pickAndChoosePhoneNumber for ${lookupUri}"
        // Show the dialog to choose a number for this contact
        ChooseNumberDialogFragment.pickContact(parentActivity,
                                        lookupUri,
                                        ContactsPickListener(this),
                                        false)
    }

    override fun onContactClicked(view: View?, contactsListData: ContactsListData) {
        val numbers = contactsListData.phoneNumbers
        // Rows tapped here must carry exactly one number. Zero or several numbers throw instead of
        // asking the user to choose.
        if (numbers.size != 1) {
            throw IllegalStateException("Expected BG contact to have precisely one number")
        }
        returnChosenNumber(numbers[0], contactsListData.displayName)
    }

    companion object {
        val LOG = TaggedLogger(ContactNumberPickerFragment::class.java)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
