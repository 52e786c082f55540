package com.cysadex.login.frontend

import android.content.ContentValues
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.engine.AppService
import com.cysadex.tutorial.frontend.MobileNumberEntryActivity
import kotlin.jvm.internal.Ref
import max.AccountTypes
import max.AppServiceBindingActivity
import max.BusinessSimListConsumer
import max.BusinessSimNameCallback
import max.BusinessSimViewModel
import max.CancelClickListener
import max.CellularConfirmDialogListener
import max.ConfigureSimClickListener
import max.IdentitiesMapper
import max.PhoneNumberFormatter
import max.TaggedLogger
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.component.inject

/**
 * Asks whether the device holds the business SIM. "Yes" picks an identity and confirms it. "No"
 * turns native voice off and moves on to the next screen.
 */
class ConfigureBusinessSimActivity : AppServiceBindingActivity() {

    val viewModel: BusinessSimViewModel by viewModel<BusinessSimViewModel>()
    private val formatter: PhoneNumberFormatter by inject<PhoneNumberFormatter>()
    lateinit var identitiesLiveData: LiveData<List<String>>
    lateinit var liveBusinessE164: LiveData<String?>
    var additionalIdentities: List<String>? = null
    var additionalIdentity: String? = null

    companion object {
        @JvmField val log = TaggedLogger(ConfigureBusinessSimActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_configure_business_sim)

        /* Set up the observers */
        identitiesLiveData = viewModel.additionalIdentitiesRepository.additionalIdentitiesDao.getLiveIdentities().map(
                IdentitiesMapper(viewModel))
        identitiesLiveData.observe(this, BusinessSimListConsumer(this))
        liveBusinessE164 = viewModel.userNameLiveData
        liveBusinessE164.observe(this, BusinessSimNameCallback(this))

        /* If starting from Settings, display the back button */
        val intent = intent
        val extras = intent.extras
        if (extras != null) {
            if (extras.getBoolean("CONFIGURE_BUSINESS_SIM_FROM_SETTINGS")) {
                val backButton = findViewById<ImageView>(R.id.backButton)
                backButton.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.backButton).setOnClickListener { finish() }
            }
        }

        findViewById<LinearLayout>(R.id.usingBusinessSimButton)
                .setOnClickListener {
                    // While additionalIdentities is still null, the click does nothing.
                    additionalIdentities?.let { additionalIdentities ->
                        log.logUser("Clicked 'Yes I'm using a business SIM' " +
                                "and they have ${additionalIdentities.size} additional " +
                                "identities currently configured")
                        if (additionalIdentities.size > 1) {
                            /* User has more than one identity configured. Must display radio button prompt
                            * for user to select the Business SIM Identity. */
                            val clickedIndex = Ref.ObjectRef<Int?>() /* Selection made in the dialog */
                            clickedIndex.element = null
                            val displayIdentities: Array<String> =
                                    additionalIdentities.map { identity ->
                                        formatter.formatForDisplay(identity) ?: identity}
                                            .toTypedArray()
                            val builder = AlertDialog.Builder(this)
                            builder.setTitle(getString(R.string.multiple_additional_identities_dialog_title))
                            setTheme(R.style.dialogRadioButtons)
                            // The value -1 leaves every row unchecked at the start.
                            builder.setSingleChoiceItems(displayIdentities, -1,
                                    ConfigureSimClickListener(0, this, displayIdentities, clickedIndex))
                            builder.setPositiveButton(
                                    getString(R.string.global_Confirm),
                                    ConfigureSimClickListener(1, this, displayIdentities, clickedIndex))
                            builder.setNegativeButton(getString(R.string.global_Cancel), (CancelClickListener.INSTANCE))
                            val alertDialog = builder.create()
                            alertDialog.show()
                            val positiveButtonForm: Button? = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                            // getButton only returns the button after show(), so this has to
                            // follow show(). Confirm stays disabled until a row is chosen.
                            if (positiveButtonForm != null) {positiveButtonForm.isEnabled = false} // disable confirm button to begin with
                        } else {
                            if (additionalIdentities.size == 1) {
                                /* If user has one additional identity configured, they may decide to use it as their Business SIM */
                                showConfirmDialog(additionalIdentities.first())
                            } else {
                                /* If user has no additional identities configured, use the stored additional identity if there is one */
                                additionalIdentity?.let {
                                    showConfirmDialog(it)
                                }
                            }
                        }
                    }
                }

        findViewById<LinearLayout>(R.id.notUsingBusinessSimButton)
                .setOnClickListener {
                    log.logUser("Clicked 'No I'm using a different SIM'")
                    applyCellularCallingChoice(false)
                }
    }

    /* Asks the user to confirm using the given identity for the Business SIM */
    fun showConfirmDialog(additionalIdentityToSet: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.calling_mode_cellular_heading))
        builder.setMessage(getString(R.string.using_business_sim_dialog_message, getString(R.string.BRAND_NAME)))
        builder.setPositiveButton(getString(R.string.global_OK),
                CellularConfirmDialogListener(this, additionalIdentityToSet))
        builder.show()
    }

    /* Helper function to enable/disable cellular calling, and then start the nextIntent (if any) and finish */
    private fun applyCellularCallingChoice(useCellularCalling: Boolean) {
        // Pull in any extras from the intent
        val intent = intent
        val extras = intent.extras

        var nextIntent: Intent? = null
        if (extras != null) {
            nextIntent = extras.getParcelable("nextIntent")
        }
        // When the business SIM is used, the mobile number entry screen is skipped by unwrapping
        // the intent it would have gone on to.
        if (useCellularCalling) {
            // Skip the mobile number entry screen when using the business SIM
            val component = nextIntent?.component
            if(component?.shortClassName == MobileNumberEntryActivity::class.java.name) {
                nextIntent = nextIntent?.extras?.getParcelable("nextIntent")
            }
        }

        // The stored mobile number is cleared only when the business SIM goes from active to off.
        if (viewModel.isBusinessSimActive() && !useCellularCalling) {
            /* Reset identity if turning Business SIM off */
            AccountTypes.putString("mobilenumber", "")
        }

        /* Set identities prefs to reflect new config */
        AccountTypes.putBoolean(".ConfiguredBusinessSim", true)
        // This is read before the settings update, so the comparison is against the state as it
        // was before this choice.
        val businessSimWasActive = viewModel.isBusinessSimActive()
        val values = ContentValues(1)
        values.put("native_voice_enabled", useCellularCalling)
        viewModel.account.updateMailboxValues(values)
        // The SIP stack is restarted only when the native voice setting actually changes.
        if (useCellularCalling != businessSimWasActive) {
            if (useCellularCalling) {
                BusinessSimViewModel.log.info("Enable NativeVoice so stop the SIP stack - we don't want to receive VoIP calls when doing Cellular Calling")
            } else {
                BusinessSimViewModel.log.info("Disable NativeVoice so start the SIP stack")
            }
            // UNREGISTER is sent before REGISTER, so registration is redone under the new native
            // voice setting.
            viewModel.context.startService(Intent(viewModel.context, AppService::class.java)
                    .setAction("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.UNREGISTER"))
            viewModel.context.startService(Intent(viewModel.context, AppService::class.java)
                    .setAction("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.call.REGISTER"))
        } else {
            BusinessSimViewModel.log.info("Native voice still ${if (useCellularCalling) "en" else "dis"}abled, so keep SIP stack")
        }
        // The activity finishes even when there is no next screen to start.
        if (nextIntent != null) {
            startActivity(nextIntent)
        }
        finish()
    }
}
