package com.cysadex.groupcontacts.frontend

import android.os.Bundle
import max.ChooseContactsActivity
import max.GroupContactViewFragment

/**
 * Activity for viewing a given Group Contact details.
 */
class GroupContactViewDetailsActivity : ChooseContactsActivity() {

    /**
     * No layout is set. The fragment goes into android.R.id.content, the window's root content
     * view, and is given no arguments here.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Create a new fragment to be placed in the activity layout
        val firstFragment = GroupContactViewFragment()

        listFragment = supportFragmentManager.findFragmentById(android.R.id.content) ?: firstFragment

        // Add the fragment to the activity's content view
        if (savedInstanceState == null) supportFragmentManager.beginTransaction()
                .add(android.R.id.content, firstFragment, null)
                .commit()
    }
}
