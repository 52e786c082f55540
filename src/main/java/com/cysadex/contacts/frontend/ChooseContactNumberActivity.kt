/*
 * Hosts a contact-number picker fragment under a toolbar that navigates back, and passes search
 * requests on to that fragment.
 */
package com.cysadex.contacts.frontend

import android.os.Bundle
import com.cysadex.common.frontend.MaxToolbar
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import max.AppServiceBindingActivity
import max.ContactNumberPickerFragment
import max.NavigationClickListener

class ChooseContactNumberActivity : AppServiceBindingActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.choose_contact_number_actvity)

        // The toolbar becomes the action bar before its navigation is set up, and
        // NavigationClickListener handles taps on the navigation icon.
        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<MaxToolbar>(R.id.toolbar).setBackNavigation()
        findViewById<MaxToolbar>(R.id.toolbar).
                setNavigationOnClickListener(NavigationClickListener(this))

        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores it and adding it again would duplicate it.
        if (savedInstanceState == null) {
            // Create the picker fragment and add it as our sole content.
            supportFragmentManager.beginTransaction().apply {
                add(R.id.content, ContactNumberPickerFragment(), "chooseContactNumberFragment")
                commit()
            }
        }
    }

    override fun onSearchRequested(): Boolean {
        val fragment = supportFragmentManager.findFragmentByTag("chooseContactNumberFragment")
        // Returns true when the fragment handled the search; otherwise the default search
        // behaviour applies.
        return if (fragment != null) {
            (fragment as ContactNumberPickerFragment).onSearchClicked()
            true
        } else {
            super.onSearchRequested()
        }
    }
}
