package com.cysadex.login.frontend

import org.koin.core.context.GlobalContext

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import com.cysadex.common.frontend.MaxToolbar
import com.cysadex.common.frontend.TextAndCheckboxView
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import max.AccountTypes
import max.AnalyticsTracker
import max.BaseLoginActivity
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import max.TaggedLogger

/**
 * The sign-up activity for sign up into the incoming and outgoing services.  Allows the user to read terms and
 * conditions and agree to carry on with the sign up.
 */

class IncomingOutgoingSignupActivity : BaseLoginActivity(BaseLoginActivity.ActivityType.POST_CDAP) {

    companion object : KoinComponent {

        //- LOG TAG ----------------------------------------------------------------------------------------------

        private val LOG = TaggedLogger(IncomingOutgoingSignupActivity::class.java)

        override fun getKoin(): Koin = GlobalContext.get()
    }

/**
     * Called when the user clicks the accept button; when that happens, we record the fact they've accepted
     * the terms and conditions and bind to the app service.
     */
    fun onAccept(view: View?) {
        LOG.logUser("Pressed accept to signup to terms")
        //Store that the user accepted both the app and carrier EULAs
        loginPrefs.setBoolean("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.PrefsEULA", true)
        loginPrefs.setBoolean("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.PrefsCarrierEULA", true)
        loginPrefs.setBoolean("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.Signup", true)
        val analyticsTracker = GlobalContext.get().get(AnalyticsTracker::class, null, null) as AnalyticsTracker
        analyticsTracker.sendEventWithParam("EULA decided", "Action completed", "Completed")
        bindAppService()
    }

    /**
     * Called when the activity is created; we make sure the UI state is set up properly (including resetting
     * the state to that used prior to rotation where necessary).
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.incoming_outgoing_signup)
        MaxToolbar.setUpToolbarForActivity(findViewById<MaxToolbar>(R.id.toolbar), this, R.string.incoming_outgoing_signup_toolbar_title)
        val appName = getString(R.string.BRAND_NAME_LONG)
        val carrierName = serviceProviderPrefs.serviceProviderName


        // Fill in all the placeholders
        val note = getString(R.string.signup_activity_intro, appName)
        val incomingOutgoingIntro = findViewById<TextView>(R.id.incomingOutgoingIntro)
        incomingOutgoingIntro.text = note
        val incomingOutgoingNote = getString(R.string.signup_activity_note, appName)
        val incomingOutgoingNoteText = findViewById<TextView>(R.id.incomingOutgoingNote)
        incomingOutgoingNoteText.text = incomingOutgoingNote

        // Null on a fresh launch; only set when the activity is recreated after a configuration
        // change, from onRetainNonConfigurationInstance.
        val config = lastNonConfigurationInstance as IncomingOutgoingConfig?
        config?.let {
            findViewById<TextAndCheckboxView>(R.id.incomingView).isChecked = it.incomingChecked
            findViewById<TextAndCheckboxView>(R.id.outgoingView).isChecked = it.outgoingChecked
        }

        //Track clicks on the rows and toggle the checkbox ourselves, so that the whole row acts as the checkbox
        val listener = object: View.OnClickListener {
            override fun onClick(view: View) {
                // The clicked view is the whole row, so its own checkbox is found inside it and
                // toggled by hand.
                val checkbox = view.findViewById<CheckBox>(us.zoom.androidlib.R.id.checkbox)
                checkbox.toggle()
                val incomingChecked = findViewById<TextAndCheckboxView>(R.id.incomingView).isChecked
                val outgoingChecked = findViewById<TextAndCheckboxView>(R.id.outgoingView).isChecked

                LOG.logUser("onCheckboxToggled: Incoming $incomingChecked outgoing $outgoingChecked")
                val acceptButton = findViewById<Button>(R.id.acceptButton)
                // Accept is enabled only while both incoming and outgoing are checked; unchecking
                // either disables it again.
                acceptButton.isEnabled = incomingChecked && outgoingChecked
            }
        }
        findViewById<TextAndCheckboxView>(R.id.incomingView).setOnClickListener(listener)
        findViewById<TextAndCheckboxView>(R.id.outgoingView).setOnClickListener(listener)

        /* Populate the terms viewing buttons. */
        val offerName = getString(R.string.BRAND_NAME)

        // App EULA viewing link
        findViewById<Button>(R.id.showAppTermsView).text = getString(R.string.signup_activity_view_terms, offerName)
        findViewById<Button>(R.id.showAppTermsView).visibility = View.VISIBLE

        // Carrier EULA viewing link
        findViewById<Button>(R.id.showCarrierTermsView).text = getString(R.string.signup_activity_view_terms, carrierName)
        // The carrier terms text is filled in, but the button and its divider stay hidden on this
        // screen.
        findViewById<Button>(R.id.showCarrierTermsView).visibility = View.GONE

        findViewById<View>(R.id.showCarrierTermsDivider).visibility = View.GONE
    }

/**
 * Read the checkbox states before super restores the saved view state, then put them back, so the
 * values applied in onCreate from the retained config win over the framework's copy.
 */
public override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        val incomingChecked = findViewById<TextAndCheckboxView>(R.id.incomingView).isChecked
        val outgoingChecked = findViewById<TextAndCheckboxView>(R.id.outgoingView).isChecked
        super.onRestoreInstanceState(savedInstanceState)
        findViewById<TextAndCheckboxView>(R.id.incomingView).isChecked = incomingChecked
        findViewById<TextAndCheckboxView>(R.id.outgoingView).isChecked = outgoingChecked
    }

    override fun onResume() {
        super.onResume()
        // If we're still bound to the app service, unbind from it again
        if (serviceBound) {
            LOG.info("onResume on back")
            unbindAppService()
        }
    }

    /**
     * Called in order to retain the checkbox state of the sign up page, so that we can restore it in this
     * Activity if it is recreated following a configuration change.
     * @return IncomingOutgoingConfig object with all the config data we need to retain
     */
    public override fun onRetainNonConfigurationInstance(): Any? {
        val incomingChecked = findViewById<TextAndCheckboxView>(R.id.incomingView).isChecked
        val outgoingChecked = findViewById<TextAndCheckboxView>(R.id.outgoingView).isChecked
        return IncomingOutgoingConfig(incomingChecked, outgoingChecked)
    }

    /**
     * Holds only the two checkbox states carried across a configuration change.
     */
    data class IncomingOutgoingConfig(val incomingChecked: Boolean, val outgoingChecked: Boolean)

    //- LOGIN SIGNUP METHODS ------------------------------------------------------------------------------------------
    /**
     * Called when the user clicks the Button to read this app's Terms And Conditions (EULA); we forward on to
     * TermsActivity (without the accept/decline button on the bottom).
     */
    fun onViewAppTerms(view: View?) {
        LOG.logUser("Selected view application terms")
        val brandingUtils = serviceProviderPrefs
        val intent = Intent(brandingUtils.context, TermsActivity::class.java)
        intent.putExtra("ShowButtons", false)
        intent.putExtra("ShowCarrierEula", false)
        startActivity(intent)
    }

    /**
     * Called when the user clicks the Button to read their Service Provider's Terms And Conditions (EULA); we start
     * the carrier terms intent.
     */
    fun onViewCarrierTerms(view: View?) {
        LOG.logUser("Selected view carrier terms")
        val brandingUtils = serviceProviderPrefs
        startActivity(brandingUtils.getCarrierTermsIntent())
    }

    /**
     * Any outcome other than a recorded login clears the three flags set in onAccept, so the user
     * must accept the terms again before the next attempt.
     */
    override fun logLoginOutcome(cancelled: Boolean) {
        LOG.info("Login " + (if (cancelled) {
            "cancelled"
        } else {
            "failed"
        }))
        // A login can still have completed even though a cancel or failure is reported here; in
        // that case this screen is no longer needed.
        if (AccountTypes.getBoolean("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.HasLoggedIn", false)) {
            LOG.info("Successfully logged in - finishing")
            finish()
        } else {
            loginPrefs.setBoolean("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.PrefsEULA", false)
            loginPrefs.setBoolean("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.PrefsCarrierEULA", false)
            loginPrefs.setBoolean("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.Signup", false)
        }
    }
}
