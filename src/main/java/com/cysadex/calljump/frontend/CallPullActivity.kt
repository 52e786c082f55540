/*
 * Shows a screen for pulling an ongoing call, described by a CallStatus from the intent, onto this
 * device. onCreate shows the caller's name and picture and leaves the pull button disabled until
 * onServiceConnected enables it. A tap either fades the screen out when the network is down or
 * passes the username and call id to CallJumper with a CallPullCallback. After the service
 * connects, CallPullMonitor sends AccountCallsInfo updates to update(). That method shows a reason
 * and closes the screen once the call can no longer be pulled. The monitor is registered in
 * onResume, unregistered in onPause and released in onDestroy.
 */
package com.cysadex.calljump.frontend

import android.content.ComponentName
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.global.App
import java.util.Observable
import java.util.Observer
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import max.AccountCallsInfo
import max.AnalyticsTracker
import max.AppServiceBindingActivity
import max.CallJumper
import max.CallPullCallback
import max.CallPullMonitor
import max.callPullTimeout
import max.CallStatus
import max.CosFeatureGate
import max.PhoneContactLookup
import max.ContactViewBinder
import max.JumpResult
import max.NetworkRepository
import max.PhoneNumberFormatter
import max.PpsDataStore
import max.SettingsComponent
import max.TaggedLogger
import max.Toaster
import org.koin.core.component.inject

class CallPullActivity : AppServiceBindingActivity(), Observer {

  override fun finish() {
    super.finish()
    // Every exit goes through this override, including fadeOutActivity and onStop, so each one
    // plays the same fade-in and slide-out-bottom transition.
    overridePendingTransition(R.anim.zm_fade_in, us.zoom.androidlib.R.anim.zm_slide_out_bottom)
  }
  /**
   * The call to be pulled, passed in through the intent.
   */
  private lateinit var callToJump: CallStatus

  @get:JvmName("getInjectedReporter") val reporter by inject<AnalyticsTracker>()
  private val client by inject<CosFeatureGate>()
  private val networkMonitor by inject<NetworkRepository>()
  private val nameResolver by inject<PhoneNumberFormatter>()
  private val userIdProvider by inject<PpsDataStore>()
  private val callStatusProvider by inject<SettingsComponent>()

  private lateinit var callPullStatusTracker: CallPullMonitor
  private lateinit var toastDisplayer: Toaster
  /**
   * When true, onStop finishes the activity and update() ignores reports that the call can no
   * longer be pulled.
   */
  @JvmField var finishWhenStopped = false
  private var accountCallsInfo: AccountCallsInfo? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    reporter.sendEvent("Jump opened pull screen")
    callPullStatusTracker = CallPullMonitor(this)
    toastDisplayer = Toaster(this)

    // A launch without the "CallStatus" extra throws here because of the non-null assertion.
    callToJump = intent.getParcelableExtra("CallStatus")!!

    setContentView(R.layout.call_pull_screen)

    val pullButton: ImageView = findViewById(R.id.callPullButton)
    // Only onServiceConnected re-enables the button, so no pull can start before the service is
    // bound.
    pullButton.isEnabled = false

    val progressBar = findViewById<ProgressBar>(R.id.callPullProgressBar)

    progressBar.indeterminateDrawable.setColorFilter(
      getColor(R.color.INCALL_BUTTON_PRESSED),
      PorterDuff.Mode.SRC_IN
    )

    // Show the caller's name, falling back to the formatted number.
    var callerName = callToJump.name

    // A null or empty name, for example "", falls back to the formatted number.
    if (callerName.isNullOrEmpty()) {
      callerName = nameResolver.formatForDisplay(callToJump.number)
    }

    val callerNameTextView = findViewById<TextView>(R.id.callerName)
    callerNameTextView.text = callerName

    // Binds the caller's name and picture views.
    val idCard = ContactViewBinder(
      findViewById(R.id.callerName),
      null,
      findViewById(R.id.callerPicture),
      null
    )

    val contactLookup = PhoneContactLookup(
      idCard,
      callStatusProvider.pc
    )

    // The lookup runs in lifecycleScope and gets the fallback name computed above, so it is
    // cancelled if the activity is destroyed first.
    lifecycleScope.launch {
      contactLookup.execute(callToJump.number, callerName)
    }

    val collapseActivityButton = findViewById<ImageView>(R.id.collapseActivityButton)
    collapseActivityButton!!.setOnClickListener {
      finish()
    }

    pullButton.setOnClickListener {
      LOG.logUser("onCallJumpClicked")
      // Disabling the button at once stops a second tap from starting another jump while this one
      // runs.
      pullButton.isEnabled = false
      findViewById<TextView>(R.id.description).setText(R.string.call_status_pulling_call)
      reporter.sendEvent("Jump pulled call")

      val jumpButton = findViewById<ProgressBar>(R.id.callPullProgressBar)
      jumpButton!!.visibility = View.VISIBLE

      val jumpIcon = findViewById<ImageView>(R.id.callPullIcon)
      jumpIcon!!.visibility = View.GONE

      // The timeout is launched before the network check, so it runs in both branches and is
      // cancelled with the activity.
      lifecycleScope.launch { callPullTimeout() }

      // With no network, no jump is attempted: a toast is shown and the screen closes after one
      // second.
      if (networkMonitor.isDisconnected()) {
        LOG.info("Network is not connected")
        toastDisplayer.showToastById(R.string.call_jump_network_error)
        fadeOutActivity()
      } else {
        LOG.info("Attempting to pull the call")
        // The no-argument Handler binds to the current thread's looper, which is the main thread
        // inside a click listener.
        val handler = Handler()
        val callback = CallPullCallback(this, handler, toastDisplayer)

        // Both non-null assertions throw if the contact provider or the stored username is null.
        val jumpClient = App.contactProvider!!.getJumpServices().getJumpClient()
        CallJumper.instance
          .startJump(
            jumpClient,
            userIdProvider.getUsername()!!, callToJump.callId,
            callback
          )
      }
    }
  }

  override fun onDestroy() {
    // The observer is removed before the monitor is released, so no further updates reach this
    // activity.
    callPullStatusTracker.deleteObserver(this)
    callPullStatusTracker.release()
    super.onDestroy()
  }

  override fun onPause() {
    // This pairs with register() in onResume, so the monitor listens only while the screen is in
    // the foreground.
    callPullStatusTracker.unregister()
    super.onPause()
  }

  override fun onResume() {
    callPullStatusTracker.register()
    super.onResume()
  }

  override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
    super.onServiceConnected(name, service)

    callPullStatusTracker.addObserver(this)

    // Enable the call pull button.
    val pullButton: ImageView = findViewById(R.id.callPullButton)
    pullButton.isEnabled = true

    // Notify that you can pull the call.
    findViewById<TextView>(R.id.description).setText(R.string.call_jump_instruction)

    // Hide the progress bar
    val jumpButton = findViewById<ProgressBar>(R.id.callPullProgressBar)
    jumpButton!!.visibility = View.GONE
  }

  override fun onStop() {
    // The isFinishing check avoids a second finish() call when the activity is already closing.
    if (finishWhenStopped && !isFinishing) {
      finish()
    }
    super.onStop()
  }

  fun fadeOutActivity() {
    // Disable the button and remove the progress bar.
    val pullButton: ImageView = findViewById(R.id.callPullButton)
    pullButton.isEnabled = false
    val jumpButton = findViewById<ProgressBar>(R.id.callPullProgressBar)
    jumpButton!!.setBackgroundColor(getColor(R.color.ctd_disabled_name_text))
    jumpButton.visibility = View.GONE

    // Finish the activity after a one second delay.
    lifecycleScope.launch {
      // This coroutine is cancelled if the activity is destroyed first. The isFinishing check
      // skips finish() when the user has already closed the screen.
      delay(1000L)
      LOG.info("Finishing activity after 1 second delay")
      if (!isFinishing) {
        finish()
      }
    }
  }

  override fun update(observable: Observable, data: Any) {
    // Called by the call pull monitor. If the call can no longer be pulled,
    // show the reason and fade out.
    if (data is AccountCallsInfo) {
      // Updates can arrive off the main thread, so the state change and view updates are posted to
      // the UI thread.
      runOnUiThread {
        accountCallsInfo = data
        LOG.info("Received updated AccountCallsInfo with number of connected calls ${accountCallsInfo!!.connectedCallCount}")
        // For example, if the call cannot be pulled and VoIP calling is on but the client is
        // unregistered, the not-registered message is shown. In every other failing case, "call
        // ended" is shown.
        if (!finishWhenStopped && !callPullStatusTracker.canJumpToCall(accountCallsInfo)) {
          var errorResourceId = R.string.call_status_call_ended

          if (client.isVoipCallingEnabled) {
            val isRegistered = callPullStatusTracker.isRegistered()
            if (!isRegistered) {
              LOG.info("Can't pull call because client is no longer registered")
              errorResourceId = R.string.call_status_not_registered
            } else {
              LOG.info("Can't pull call as it has ended")
            }
          } else {
            LOG.info("Can't pull call as it has ended")
          }
          findViewById<TextView>(R.id.description).setText(errorResourceId)
          fadeOutActivity()
        }
      }
    } else {
      // Any data that is not AccountCallsInfo is only logged and changes nothing.
      LOG.warn("Unexpected update received")
    }
  }

  /**
   * The property's getter is renamed to getInjectedReporter on the JVM, so this explicit
   * getReporter() does not clash with it.
   */
  fun getReporter(): AnalyticsTracker {
    return reporter
  }

  companion object {
    @JvmField val LOG = TaggedLogger(CallPullActivity::class.java)

    @JvmField val SILENT_ERRORS: List<JumpResult> = listOf(
      JumpResult.NO_RESPONSE,
      JumpResult.FEATURE_ALREADY_SET,
      JumpResult.SERVICE_NOT_SUPPORTED
    )
  }
}
