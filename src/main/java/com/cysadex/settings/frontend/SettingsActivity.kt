package com.cysadex.settings.frontend

import android.content.Intent
import android.os.Bundle
import max.AppServiceBindingActivity
import max.SettingsFragment

/** Host activity for the settings fragment UI. */
class SettingsActivity : AppServiceBindingActivity() {
    var settingsFragment: SettingsFragment? = null

    override fun onBackPressed() {
        // Fall back to the default behaviour only when the fragment manager returns false
        if (!supportFragmentManager.popBackStackImmediate()) {
            super.onBackPressed()
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs only on first creation. After recreation the fragment manager restores the
        // fragment, settingsFragment stays null, and onNewIntent does nothing.
        if (savedInstanceState == null) {
            settingsFragment = SettingsFragment()
            // The launching intent's extras become the fragment's arguments.
            settingsFragment!!.arguments = intent.extras

            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(android.R.id.content, settingsFragment!!, null)
            transaction.commit()
        }
    }

    public override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        settingsFragment?.let {
            // If the "Change Password" extra is set, clear it and show the change password dialog.
            val changePassword = intent.getBooleanExtra("ChangePassword", false)
            if (changePassword) {
                intent.putExtra("ChangePassword", false)

                it.showChangePasswordDialog()
            }
        }
    }
}
