/*
 * Offers three ways to reach login details: log in manually, open an email app, or scan a QR code.
 * The email path lists the apps that handle a mailto: link and launches the start screen of the
 * one picked in a chooser. When there are none, it shows a message instead. The QR path opens
 * ScannerActivity at once when the camera permission group is held. Otherwise it asks through the
 * PermissionManager: the system result is forwarded to that manager, and onPermissionsResult opens
 * the scanner when every permission was granted.
 */
package com.cysadex.login.frontend

import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatButton
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.qrscanner.frontend.ScannerActivity
import max.AppChooserDialog
import max.AppPermission
import max.BaseLoginActivity
import max.EmailIntentHelper
import max.MessageDialog
import max.PermissionManager
import max.TaggedLogger
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.parametersOf

class FindLoginDetailsActivity : BaseLoginActivity(BaseLoginActivity.ActivityType.FIND_LOGIN_DETAILS) {
    private lateinit var emailHelper: EmailIntentHelper
    /**
     * Resolved from the Koin global context when the activity object is constructed, with the
     * activity passed as both parameters.
     */
    private val permissionHelper: PermissionManager =
            GlobalContext.get().get<PermissionManager> { parametersOf(this, this) }

    companion object {
        private val log = TaggedLogger(FindLoginDetailsActivity::class.java)
    }

    override fun onPermissionsResult(allPermissionsGranted: Boolean) {
        // On denial nothing happens, and the user stays here and can press the QR button again.
        if (allPermissionsGranted) {
            val intent = Intent(this, ScannerActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * Log when the user clicks back
     */
    override fun onBackPressed() {
        log.logUser("Clicked 'Back'")
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_login_details)

        emailHelper = EmailIntentHelper(this)

        // The back arrow goes through onBackPressed, so it is logged the same way as the system
        // back action.
        findViewById<ImageView>(R.id.backButton).setOnClickListener { onBackPressed() }

        /* Manual button: log in manually */
        val manualButton = findViewById<AppCompatButton>(R.id.loginButton)
        manualButton.setOnClickListener {
            log.logUser("Clicked 'Log in Manually' button")
            bindAppService()
        }

        /* Email button: let the user pick an email app, or explain that there is none */
        val emailButton = findViewById<AppCompatButton>(R.id.openMailButton)
        emailButton.setOnClickListener {
            log.logUser("Clicked 'Open Email' button")
            val context = emailHelper.context
            // The app list is queried here and again below. An empty result shows the no-client
            // message instead of a chooser.
            if (getEmailApps(context.packageManager).isEmpty()) {
                MessageDialog.show(
                        context,
                        context.getString(R.string.no_client_title),
                        emailHelper.context.getString(R.string.no_email_client_message))
            } else {
                val emailApps = getEmailApps(emailHelper.context.packageManager)
                object : AppChooserDialog(
                        emailHelper.context,
                        emailHelper.context.getString(R.string.find_login_details_chose_email),
                        emailApps,
                        true
                ) {
                    // Opens the chosen email app at its start screen, where the login details email can be read.
                    override fun buildDialogForApp(appInfo: ResolveInfo): Dialog? {
                        // getLaunchIntentForPackage returns null for a package with no launcher
                        // entry, and then nothing is started.
                        emailHelper.context.packageManager.getLaunchIntentForPackage(appInfo.activityInfo.packageName)
                                ?.let { emailHelper.context.startActivity(it) }
                        return null
                    }
                }.createDialog()?.show()
            }
        }

        /* QR button: Display the QR Scan Screen */
        val qrButton = findViewById<AppCompatButton>(R.id.scanQrButton)
        qrButton.setOnClickListener {
            log.logUser("Clicked 'Scan QR Code' button")
            if (!permissionHelper.isGroupGrantedOrNotify(AppPermission.CAMERA)) {
                permissionHelper.requestPermissionGroup(this, AppPermission.CAMERA)
            } else {
                val intent = Intent(this, ScannerActivity::class.java)
                startActivity(intent)
            }
        }
    }

    /* Lists the apps that can handle a mailto: link */
    private fun getEmailApps(packageManager: PackageManager): ArrayList<ResolveInfo> {
        val apps = ArrayList<ResolveInfo>()
        // ACTION_SENDTO with a bare mailto: URI matches apps that take an email address, not
        // general share targets.
        val intent = Intent(Intent.ACTION_SENDTO)
        intent.data = Uri.parse("mailto:")
        // With flags 0 the query is not limited to activities in the default category.
        apps.addAll(packageManager.queryIntentActivities(intent, 0))
        return apps
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the system result to the manager after the base class has handled it.
        permissionHelper.onPermissionResult()
    }
}
