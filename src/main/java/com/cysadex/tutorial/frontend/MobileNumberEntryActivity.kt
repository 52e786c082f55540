/*
 * Asks the user for a mobile number. The field is pre-filled from the number stored in
 * AccountTypes. Pressing continue reads the field, reports only whether something was entered,
 * stores the number and a displayed flag, starts the next intent if one was passed, and closes
 * this screen.
 */
package com.cysadex.tutorial.frontend

import org.koin.core.context.GlobalContext

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import max.AccountTypes
import max.AnalyticsTracker
import max.AppServiceBindingActivity
import max.CommonUtils
import max.TaggedLogger

class MobileNumberEntryActivity : AppServiceBindingActivity() {

    private var mobileNumber = ""

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        savedInstanceState?.getString("mobilenumber")?.let { mobileNumber = it }

        setContentView(R.layout.mobile_number_entry_activity)

        mobileNumber = AccountTypes.getString("mobilenumber", "")
        findViewById<EditText>(R.id.mobileNumberEditText).setText(mobileNumber)

        this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        findViewById<Button>(R.id.continueButton).setOnClickListener {
            LOG.logUser("Clicked to continue to next screen")

            mobileNumber = CommonUtils.getCheckedText(findViewById<EditText>(R.id.mobileNumberEditText), "mobileNumberEditText")

            CommonUtils.appendAndLog(CommonUtils.newStringBuilder("Store mobile number: "), mobileNumber, LOG)

            // Analytics receives only "Number" or "Nothing", never the number itself, and an empty
            // field counts as "Nothing".
            val mobileNumberEntered = if (mobileNumber.isNotEmpty()) "Number" else "Nothing"
            GlobalContext.get().get<AnalyticsTracker>(AnalyticsTracker::class, null, null).sendEventWithParam(
                "Mobile number entry shown",
                "Entered",
                mobileNumberEntered)

            AccountTypes.putString("mobilenumber", mobileNumber)
            AccountTypes.putBoolean("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.CellEntryDisplayed", true)

            // The next screen is optional; without a nextIntent extra the activity simply
            // finishes.
            val nextIntent = intent.extras?.getParcelable<Intent>("nextIntent")
            nextIntent?.let {
                startActivity(it)
            }

            finish()
        }
    }

    /**
     * Saves the number last loaded or read under the same key that onCreate checks when the
     * activity is recreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("mobilenumber", mobileNumber)
    }

    companion object {
        private val LOG = TaggedLogger(MobileNumberEntryActivity::class.java)
    }
}
