/*
 * Shows a landing page with login, join-meeting and return-to-meeting buttons. On create it binds
 * AppService. Once the service connects, and again on each meeting-state broadcast or resume, it
 * shows either Join or Return, depending on whether the meeting controller reports a meeting in
 * progress. A click stores the button id in clickedId and then runs handleClickedAction. Login
 * first checks the pre-login permissions, and onAllPermissionsGranted replays the stored click.
 * The receiver and the service binding are set up in onCreate and released in onDestroy.
 */
package com.cysadex.global.frontend

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatButton
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.engine.AppService
import com.cysadex.meeting.frontend.JoinMeetingActivity
import max.ActionReceiver
import max.BaseLoginActivity
import max.PermissionManager
import max.ServiceBinderInterface
import max.TaggedLogger
import org.koin.android.ext.android.get
import org.koin.core.parameter.parametersOf

/**
 * Landing page offering to log in, to join a meeting, or to return to a meeting that is in
 * progress.
 */
class LandingPageActivity : BaseLoginActivity(BaseLoginActivity.ActivityType.LANDING_PAGE), ServiceConnection, View.OnClickListener {

    /**
     * Resolved from Koin, with this activity passed as both parameters.
     */
    private val permissionManager: PermissionManager = get { parametersOf(this, this) }
    /**
     * Id of the last clicked button, kept so that handleClickedAction can replay it after
     * permissions are granted. It is 0 until the first click, which matches no branch.
     */
    private var clickedId = 0

    private lateinit var loginButton: AppCompatButton
    private lateinit var joinButton: AppCompatButton
    private lateinit var returnButton: AppCompatButton

    /**
     * Null until onServiceConnected sets it, and null again after the service disconnects.
     */
    private var appService: ServiceBinderInterface? = null

    /**
     * Refreshes the buttons on each meeting-state broadcast while registered, from onCreate to
     * onDestroy.
     */
    private val meetingStateReceiver =
        object : ActionReceiver("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.meeting.MEETING_STATE_CHANGE") {
            override fun onReceive(context: Context, intent: Intent) {
                updateButtonVisibility()
            }
        }

    private fun updateButtonVisibility() {
        // Does nothing while no service is connected, so the buttons keep their layout visibility
        // until the connection arrives.
        appService?.let { service ->
            val meetingController = service.getMeetingController()
            // A missing controller counts as no meeting, so Join is shown.
            if (meetingController != null && meetingController.isMeetingInProgress()) {
                joinButton.visibility = View.GONE
                returnButton.visibility = View.VISIBLE
            } else {
                joinButton.visibility = View.VISIBLE
                returnButton.visibility = View.GONE
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // BIND_AUTO_CREATE creates AppService if needed, and the binder arrives later in
        // onServiceConnected.
        applicationContext.bindService(
            Intent(this, AppService::class.java),
            this,
            Context.BIND_AUTO_CREATE
        )
        meetingStateReceiver.register(this)
        setContentView(R.layout.landing_page)

        loginButton = findViewById(R.id.loginButton)
        joinButton = findViewById(R.id.join_meeting_button)
        returnButton = findViewById(R.id.return_to_meeting_button)

        val imageView = findViewById<ImageView>(R.id.serviceProviderLogo)
        // If the service provider prefs have no branded landing icon, the bundled playstore
        // drawable is used instead.
        val brandLogo = serviceProviderPrefs.getBrandedDrawable("landing_page_icon")
        if (brandLogo != null) {
            logger.info("Found landing_page_icon")
            imageView.setImageDrawable(brandLogo)
        } else {
            logger.info("No landing_page_icon, use playstore icon")
            imageView.setImageDrawable(getDrawable(R.drawable.playstore))
        }

        val returnButtonBackground = returnButton.background
        // 51 out of 255 gives the return button's background about 20 percent opacity.
        returnButtonBackground.setAlpha(51)

        loginButton.setOnClickListener(this)
        joinButton.setOnClickListener(this)
        returnButton.setOnClickListener(this)
    }

    override fun onDestroy() {
        meetingStateReceiver.unregister(this)
        // Unbinds through the application context, matching the bind made in onCreate.
        applicationContext.unbindService(this)
        super.onDestroy()
    }

    override fun onClick(view: View) {
        clickedId = view.id
        handleClickedAction()
    }

    /**
     * At this point we know we have all the permissions we need.
     */
    override fun onAllPermissionsGranted() {
        logger.info("All permissions have been granted. Progressing to the next activity")
        handleClickedAction()
    }

    /**
     * Runs the action of the most recently clicked button.
     */
    private fun handleClickedAction() {
        // Without permissions, Login only requests them. When they are granted, this method runs
        // again with clickedId still equal to loginButton, and binding then goes ahead.
        if (clickedId == R.id.loginButton) {
            logger.logUser("Clicked 'Login'")
            if (hasRequiredPermissions(permissionManager)) {
                bindAppService()
            } else {
                requestPreLoginPermissions(permissionManager)
            }
        } else if (clickedId == R.id.join_meeting_button) {
            logger.logUser("Clicked 'Join'")
            startActivity(Intent(this, JoinMeetingActivity::class.java))
        } else if (clickedId == R.id.return_to_meeting_button) {
            logger.logUser("Clicked 'Return to Meeting'")
            val intentForService = Intent(this, AppService::class.java)
            // The return request reaches AppService as a started-service action, not through the
            // binding.
            intentForService.action = "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.meeting.RETURN_TO_MEETING"
            startService(intentForService)
        }
    }

    override fun setClickableState(clickable: Boolean) {
        logger.info("Buttons now clickable: $clickable")
        logger.info("Set buttons as clickable: $clickable")
        loginButton.isClickable = clickable
        joinButton.isClickable = clickable
        returnButton.isClickable = clickable
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        logger.info("onServiceConnected: $name, $service")
        // Cast with as?, so a binder of another type leaves appService null and the visibility
        // update below does nothing.
        appService = service as? ServiceBinderInterface
        updateButtonVisibility()
    }

    override fun onServiceDisconnected(name: ComponentName) {
        // The buttons keep their last visibility, because updateButtonVisibility skips a null
        // service.
        appService = null
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        logger.logUser("Permissions ${PermissionManager.toResultString(permissions, grantResults)}")
        // Hands the results to the permission manager once the system reports them.
        permissionManager.onPermissionResult()
    }

    override fun onResume() {
        super.onResume()
        // Rechecks the meeting state each time the activity returns to the foreground.
        updateButtonVisibility()
    }

    companion object {
        private val logger = TaggedLogger(LandingPageActivity::class.java)
    }
}
