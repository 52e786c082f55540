/*
 * Hosts a recipient-chooser fragment in the content view and seeds its arguments with the
 * recipients list passed in the launching intent under "recipients". After recreation, the
 * fragment that the fragment manager restored takes the place of the newly built one.
 */
package com.cysadex.vm.frontend

import android.os.Bundle
import android.os.Parcelable
import max.ChooseContactsActivity
import max.ChooseRecipientsFragment
import max.ImRecipient

class ForwardVoicemailAsVoicemailChooseContactsFromListActivity : ChooseContactsActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intent = getIntent()
        val presetRecipients =
            intent.getParcelableArrayListExtra<ImRecipient>("recipients")

        listFragment = ChooseRecipientsFragment().apply {
            arguments = Bundle().apply {
                // When the intent carries no list, the fragment gets an empty arguments Bundle.
                presetRecipients?.let {
                    putParcelableArrayList(
                        "recipients",
                        ArrayList<Parcelable>(presetRecipients)
                    )
                }
            }
        }

        // Add the fragment to the content view.
        listFragment = supportFragmentManager.findFragmentById(android.R.id.content) ?: listFragment
        // The fragment is added only on first creation, because the system re-attaches the old
        // fragment after recreation and adding again would stack a second one.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction()
                .add(android.R.id.content, listFragment!!, null)
                .commit()
    }
}
