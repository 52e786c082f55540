/*
 * Hosts the meetings list as a standalone screen. onCreate styles the toolbar, attaches a
 * MeetingsFragment that receives the launching intent's extras, and on a fresh start may open
 * SettingsActivity above it. Service connections from the base activity are passed on to a
 * MainTabHelper created in onCreate.
 */
package com.cysadex.meeting.frontend

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.cysadex.common.frontend.MaxToolbar
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.settings.frontend.SettingsActivity
import max.BaseActivity
import max.MainTabHelper
import max.MeetingsFragment
import max.Tab
import max.TextLinkUtils

class StandaloneMeetingActivity : BaseActivity() {
    /**
     * Assigned in onCreate and used by onServiceConnected, so it must be set before the service
     * connects.
     */
    lateinit var connectionHelper: MainTabHelper

    /**
     *  Displays the View of the Meetings Fragment. If the Settings Tab is set in the intent,
     *  the settings Activity is started on top of it as well.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.standalone_meeting)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setLogo(R.drawable.in_app_logo)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        findViewById<MaxToolbar>(R.id.toolbar).setTitle(R.string.label_application)
        // Clears the navigation icon that enabling home-as-up sets, so only the logo appears.
        findViewById<Toolbar>(R.id.toolbar).navigationIcon = null
        val toolbar = findViewById<MaxToolbar>(R.id.toolbar)
        toolbar.titleMarginStart = TextLinkUtils.dpToPx(this, 11)
        toolbar.titleMarginTop = 0
        toolbar.titleMarginEnd = 0
        toolbar.titleMarginBottom = 0
        toolbar.requestLayout()
        findViewById<MaxToolbar>(R.id.toolbar).setPadding(TextLinkUtils.dpToPx(this, 16), 0, 0, 0)

        connectionHelper = MainTabHelper(this)
        val fragment: Fragment = MeetingsFragment()
        fragment.arguments = intent.extras
        val transaction = supportFragmentManager.beginTransaction()
        // On recreation the fragment manager restores the earlier fragment, so adding another
        // would duplicate it.
        if (savedInstanceState == null) transaction.add(R.id.fragmentHolder, fragment, null)
        transaction.commit()

        // Limited to the first creation so that recreating the activity does not open Settings
        // again.
        if (savedInstanceState == null) {
            if (Tab.SETTINGS === intent.getSerializableExtra("TabId")
                || Tab.SETTINGS === intent.getSerializableExtra("TabIdToFocus")
            ) {
                // All extras are copied, so SettingsActivity sees the same tab keys.
                startActivity(Intent(this, SettingsActivity::class.java).putExtras(intent))
            }
        }
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        super.onServiceConnected(name, service)
        // Passes the binder along with the base class's serviceApi.
        connectionHelper.onServiceConnected(service, serviceApi)
    }
}
