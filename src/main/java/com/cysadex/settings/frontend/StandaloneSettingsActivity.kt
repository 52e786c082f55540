/*
 * Hosts a SettingsFragment as the whole content of this activity and passes the extras of the
 * launching intent to it as arguments.
 */
package com.cysadex.settings.frontend

import android.os.Bundle
import android.view.Menu
import androidx.fragment.app.transaction
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import max.BaseActivity
import max.SettingsFragment

class StandaloneSettingsActivity : BaseActivity() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val settingsFragment = SettingsFragment()
        val intent = intent
        settingsFragment.arguments = intent.extras

        val fragmentManager = supportFragmentManager
        fragmentManager.transaction {
            replace(android.R.id.content, settingsFragment)
        }
    }

    /**
     * The settings item is removed from the inherited menu on this screen, and returning true
     * still displays the rest of the menu.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menu.removeItem(R.id.menu_settings)
        return true
    }
}
