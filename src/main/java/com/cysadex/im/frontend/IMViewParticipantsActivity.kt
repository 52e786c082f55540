/*
 * Shows a group's participants by making a GroupParticipantsFragment, stored in listFragment, the
 * activity's whole content.
 */
package com.cysadex.im.frontend

import android.os.Bundle
import max.ChooseContactsActivity
import max.GroupParticipantsFragment

class IMViewParticipantsActivity : ChooseContactsActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        listFragment = GroupParticipantsFragment()
        supportFragmentManager.beginTransaction().apply {
            replace(android.R.id.content, listFragment!!, null)
        }.commit()
    }
}
