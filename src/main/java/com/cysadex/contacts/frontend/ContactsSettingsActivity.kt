/*
 * Shows the contacts settings fragment and passes it the launching intent's extras as its
 * arguments.
 */
package com.cysadex.contacts.frontend

import android.os.Bundle
import com.cysadex.common.frontend.MaxToolbar
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import max.AppServiceBindingActivity
import max.ContactsSettingsFragment

/**
 * Activity hosting the contacts settings fragment.
 */
class ContactsSettingsActivity : AppServiceBindingActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.contacts_settings_activity)

        findViewById<MaxToolbar>(R.id.toolbar).setUpToolbar(this, R.string.contacts_settings_toolbar_title)

        val contactSettingsFragment = ContactsSettingsFragment()
        contactSettingsFragment.arguments = intent.extras
        supportFragmentManager.beginTransaction().apply {
            // replace runs on every creation, so a restored copy is swapped out instead of
            // stacked. commitAllowingStateLoss does not throw if the state was already saved.
            replace(R.id.contacts_settings_fragment_holder, contactSettingsFragment, null)
            commitAllowingStateLoss()
        }
    }
}
