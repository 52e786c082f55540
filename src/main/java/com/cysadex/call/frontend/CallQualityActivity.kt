package com.cysadex.call.frontend

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.engine.AppService
import max.AnalyticsHelper
import max.AnalyticsTracker
import max.AppServiceBindingActivity
import max.CallHelper
import max.NotificationState
import max.QualityProblem
import max.RegistrationListener
import max.RegistrationRepository
import max.ServiceBinderInterface
import max.SipService
import max.TaggedLogger
import org.koin.android.ext.android.get
import org.koin.core.parameter.parametersOf

/**
 * An activity to show when there was a problem with the last call, allowing the user to call back.
 */
class CallQualityActivity : AppServiceBindingActivity() {

    // Updates the UI whenever the registration state changes.
    private val stateListener: RegistrationListener = object: RegistrationListener {
        override fun onRegistrationStateChanged(state: NotificationState?) {
            // updateForState touches views, so it is posted to the UI thread. runOnUiThread runs
            // it at once if already on that thread.
            runOnUiThread(object : Runnable {
                override fun run() {
                    LOG.info("Registration state now $state")
                    updateForState(state)
                }
            })
        }
    }

    // We have to store a reference to the state notifier, so that we can unregister the
    // notification callback when the service shuts down
    private var stateNotifier: SipService? = null

    // Listens for registration state changes while we are connected to the application service
    private val serviceConnection = object: ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // The cast throws if the binder is not a ServiceBinderInterface. The reference is kept
            // so the listener can be removed again on disconnect or in onDestroy.
            stateNotifier = (service as ServiceBinderInterface).getSipService()
            stateNotifier!!.addListener(stateListener)
        }

        override fun onServiceDisconnected(name: ComponentName) {
            // Drop the reference so onDestroy does not unregister from a service that has gone
            // away.
            stateNotifier?.removeListener(stateListener)
            stateNotifier = null
        }
    }

    private lateinit var callHelper: CallHelper

    private lateinit var callBackButton: ImageView
    private lateinit var callBackButtonText: TextView

    private var remoteNumber: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // parametersOf hands this activity to the CallHelper definition.
        callHelper = get<CallHelper> { parametersOf(this@CallQualityActivity) }

        setContentView(R.layout.call_quality)

        // A missing or wrongly typed extra makes this cast throw, so callers must always supply
        // QUALITY_PROBLEM.
        val problem = intent.getSerializableExtra(QUALITY_PROBLEM) as QualityProblem
        // Defaults to true, so a caller that omits HAD_AUDIO gets no call-back offer.
        val hadAudio = intent.getBooleanExtra(HAD_AUDIO, true)
        remoteNumber = intent.getStringExtra(REMOTE_NUMBER)

        // Track the analytics for the quality problem we are about to report
        get<AnalyticsTracker>().sendEventWithParams(
                "Call quality", "Problem", problem.name,
                "cid", get<AnalyticsHelper>().getCallId())

        val problemDescription: TextView = findViewById(R.id.problem_description)
        problemDescription.setText(problem.getDescription(this))

        val problem_image = findViewById<ImageView>(R.id.problem_graphic)
        problem_image.setImageResource(problem.graphicResId)

        callBackButton = findViewById(R.id.call_back_button)
        callBackButtonText = findViewById(R.id.call_back_button_text)

        // If we had audio, or have no number to call, we don't offer a call back
        val canCallBack = !(hadAudio || remoteNumber.isNullOrEmpty())
        // For example, hadAudio false with number "123" shows both views. hadAudio true, or a null
        // or "" number, hides both.
        callBackButton.visibility = if (canCallBack) View.VISIBLE else View.GONE
        callBackButtonText.visibility = if (canCallBack) View.VISIBLE else View.GONE

        // The listener only reports later changes, so the current state is applied here. With no
        // registration, the button keeps its layout look and has no click listener until a state
        // arrives.
        (get<RegistrationRepository>().activeMailbox as? RegistrationRepository.Entry)?.let {
            updateForState(it.getState())
        }

        // Bind to the service so that we hear about registration state changes.
        bindService(Intent(this, AppService::class.java),
                serviceConnection, Context.BIND_AUTO_CREATE)
    }

    override fun onDestroy() {
        // Clean up any resources associated with this activity
        stateNotifier?.removeListener(stateListener)
        // Pairs with bindService in onCreate and runs even if onServiceConnected was never called.
        unbindService(serviceConnection)

        super.onDestroy()
    }

    /**
     * Update the UI for the given registration state.
     */
    private fun updateForState(state: NotificationState?) {
        // Every state other than ACTIVE is treated as not signed in.
        val isActive = NotificationState.ACTIVE == state

        // Set the image and text. We use the registration status as a way of stopping the user
        // trying to call back before we are signed in.
        callBackButton.setImageResource(if (isActive) R.drawable.call_answer else R.drawable.call_reject)

        callBackButtonText.setText(if (isActive) R.string.call_quality_call_back else R.string.close_button_text)

        // Set the click listener again, so that we do a different thing depending on whether we are logged in
        if (isActive) {
            // Each call replaces the previous listener, so only the latest state decides what a
            // click does.
            callBackButton.setOnClickListener(ClickHandler(ClickHandler.CALL_BACK, this))
        } else {
            callBackButton.setOnClickListener(ClickHandler(ClickHandler.CLOSE, this))
        }
    }

    /*
     * The button click handlers
     */
    // One click listener class for both the 'call back' and the 'close' action of the button
    private class ClickHandler(private val proxy: Int,
                               private val owner: Any?): View.OnClickListener {
        override fun onClick(view: View?) {
            when (proxy) {
                // The handler is only ever built with this activity as owner.
                CALL_BACK -> (owner as CallQualityActivity).onCallBackButtonPressed(view)
                CLOSE -> (owner as CallQualityActivity).onCloseButtonPressed(view)
                else -> throw NullPointerException()
            }
        }

        companion object {
            const val CLOSE = 1
            const val CALL_BACK = 0
        }
    }

    /**
     * If the 'call back' button is pressed, try to call the user.
     */
    fun onCallBackButtonPressed(view: View?) {
        LOG.logUser("Clicked to call back $remoteNumber")
        // The button is only visible when remoteNumber is non-empty, so this !! relies on that
        // visibility rule.
        callHelper.makeCall(remoteNumber!!, null, null, "Call quality report", false)
    }

    /**
     * If the 'close' button is pressed, just close this Activity.
     */
    fun onCloseButtonPressed(view: View?) {
        LOG.logUser("Clicked 'Close' button")
        finish()
        // Called after finish so this exit animation applies to closing this activity.
        overridePendingTransition(R.anim.zm_fade_in, us.zoom.androidlib.R.anim.zm_slide_out_bottom)
    }

    companion object {
        val LOG = TaggedLogger(CallQualityActivity::class.java)

        /** Serializable field for the quality problem we are trying to report on **/
        const val QUALITY_PROBLEM = "QualityProblem"

        /** Boolean for whether we had media audio (on or off hold) for this call. If yes, we don't offer call-back. */
        const val HAD_AUDIO = "HadAudio"

        /** String telling us the remote number of the call that had the problem (so that we have one for call-back). */
        const val REMOTE_NUMBER = "RemoteNumber"
    }
}
