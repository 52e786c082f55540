/*
 * Builds and runs an account settings screen. It reads mailbox values from the bound app service,
 * shows them in cached settings views, and writes user changes back through the service or local
 * preference stores. On each refresh, loadSettings copies values into fields. refreshViews then
 * pushes those fields into views through populateAccountDetails and the update methods, and sets
 * section header visibility last. Work depends on both the inflated view and the service
 * connection, so onResume and onServiceConnected each load and refresh when appService is present,
 * and pendingLoad records a resume that happened before the service was bound. Receivers, a
 * pinning-failure LiveData and an avatar-path subscription start later refreshes, while dialog
 * results, ringtone picks and avatar crops return through listener interfaces and
 * onActivityResult.
 */
package max

import android.app.Activity
import android.app.NotificationManager
import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.RingtoneManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.provider.Settings
import android.util.Base64
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.lifecycle.LiveData

import com.cysadex.common.frontend.MaxToolbar
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.im.IMProvider
import com.cysadex.pjsip.PPSData
import com.cysadex.settings.frontend.CheckboxSettingsView
import com.cysadex.settings.frontend.SettingsHeaderView
import com.cysadex.settings.frontend.SettingsView
import com.cysadex.settings.frontend.TitleOnlySettingsView
import com.cysadex.tutorial.frontend.TutorialActivity
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageActivity
import com.theartofdev.edmodo.cropper.CropImageOptions

import io.reactivex.disposables.CompositeDisposable

import org.koin.android.ext.android.getKoin
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.net.MalformedURLException
import java.text.SimpleDateFormat
import java.util.Locale
import max.SettingsCallbacks.SendCallback

/**
 * Acts as the change handler or listener for four dialog types. onActivityCreated re-attaches this
 * fragment to any of those dialogs the fragment manager has restored, because a restored dialog is
 * a new instance whose listener field is unset.
 */
class SettingsFragment : BaseServiceFragment(), ChangePasswordDialog.PasswordChangeHandler,
        ChangeSecurityEmailDialog.Listener, IMAccountDialog.Listener, NotifyWhenDialog.Listener {
    /**
     * Collaborators injected lazily by Koin, so each one is resolved the first time it is read,
     * not when the fragment is constructed.
     */
    val analyticsTracker: AnalyticsTracker by inject()
    val appConfig: BrandingUtils by inject()
    val accountInfo: CosFeatureGate by inject()
    /**
     * Only used in onResume, where it is initialized with the host activity before settings are
     * loaded.
     */
    private val notificationChannels: OverlayParamsFactory by inject()
    private val phoneFormatter: PhoneNumberFormatter by inject()
    /**
     * Supplies the events LiveData that onServiceConnected observes to learn about pinning
     * failures.
     */
    private val pinningState: SslPinningViewModel by inject()
    val ringtoneIntentBuilder: RingtoneIntentFactory by inject()
    /**
     * Source of the IM ringtone when loadSettings runs, and the store that an IM ringtone pick
     * from onActivityResult is written to.
     */
    val imRingtoneStore: ImPreferences by inject()

    /**
     * Maps view ids to views found under the fragment's root so repeated lookups skip
     * findViewById. It is created on first use by findViewCached and cleared whenever the view
     * hierarchy is destroyed, because cached views would otherwise point into a dead hierarchy.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Set when onResume runs before the service is bound. onServiceConnected then asks the service
     * for a settings refresh that the resume could not request itself.
     */
    private var pendingLoad: Boolean = false

    /**
     * Assigned only in onServiceConnected, so it must not be read before the service has connected
     * at least once.
     */
    private lateinit var liveAnyPinningFailures: LiveData<Boolean>

    /**
     * Holds the avatar-path subscription made in onResume. It is cleared in onPause so each resume
     * owns exactly one live subscription.
     */
    private val disposables = CompositeDisposable()

    // Preference fields
    var showStt: Boolean = false
    /**
     * Set from the class-of-service flag in loadSettings. It chooses between the four-way and the
     * two-way decoding of notify_when, and decides whether the transcriptions checkbox is shown.
     */
    var transcriptionsAvailable: Boolean = false
    /**
     * Ringtone URI string stored as the mailbox notify_sound value. Null is shown as the silent
     * title by ringtoneTitle.
     */
    var messagesRingtone: String? = null
    private var imRingtone: String? = null
    /**
     * True when the IM ringtone store reports that the IM sound is enabled. When false, imRingtone
     * is forced to null and the view shows silent.
     */
    private var hasImRingtone: Boolean = false
    /**
     * The JVM setter is renamed so that it does not clash with the public setNotifyWhen method.
     * That method also persists the value, while this setter only assigns the field.
     */
    @set:JvmName("setNotifyWhenField") var notifyWhen: NotifyWhen? = null

    /**
     * Mirrors the mailbox incoming_primary_phone flag. It is copied into the checkbox only when
     * updatePrimaryPhoneView decides the option is shown.
     */
    var incomingPrimaryPhone: Boolean = false
    /**
     * Computed as network available and password change allowed, in both onViewCreated and
     * onServiceConnected. It decides whether the change-password row is enabled.
     */
    private var canChangePassword: Boolean = false

    internal lateinit var passwordExpirationHelper: PasswordExpiryChecker

    /**
     * Holds the formatted username for the header. When loadSettings finds that number missing, it
     * holds the security email instead.
     */
    private var phoneNumber: String? = null
    private var securityEmail: String? = null
    private var contactName: String? = null
    private var allowEmailLogin: Boolean = false

    /**
     * Taken from the service binder on connect. The avatar upload only reaches the IM side when
     * this is non-null.
     */
    private var imProcessor: ImSessionManager? = null
    private var preferenceStore: PreferenceStore? = null
    private var imServiceHelper: SipService? = null
    /**
     * The network warning banner is refreshed only while this is false.
     */
    private var warningsShown = false

    private var connectivityReceiver: ConnectivityReceiver? = null
    private var settingsReceiver: SettingsChangedReceiver? = null
    private var rootView: View? = null
    var contactSource: CallHelper? = null

    /**
     * True when the header shows the security email in place of a missing phone number.
     * onEmailChanged then also updates the header text.
     */
    private var displayingSecurityEmail: Boolean = false
    /**
     * Passed to the security email dialog together with allowEmailLogin, both read from the
     * mailbox values.
     */
    private var allowEmailLoginExists: Boolean = false

    /**
     * The warning conditions that are currently active. refreshViews adds and removes the network
     * warning here, and updateWarningBanner shows at most one entry by a fixed priority.
     */
    internal val warnings = mutableSetOf<WarningType>()

    companion object {
        @JvmField
        val LOG = TaggedLogger(SettingsFragment::class.java)
    }

    /**
     * Each warning pairs a banner title string with a banner body string. The declaration order
     * here is not the display priority, which is set by the list in updateWarningBanner.
     */
    enum class WarningType(@StringRes val titleRes: Int, @StringRes val valueRes: Int) {
        NO_NETWORK_CONNECTION(R.string.ERROR_NETWORK_ERROR_TITLE, R.string.ERROR_NETWORK_ERROR),
        RHINO_NO_WIFI_CONNECTION(R.string.settings_warning_title_vowifi_status,
                R.string.settings_warning_value_vowifi_off),
        SSL_PINNING_FAILURE(R.string.error_banner_title, R.string.error_dialog_ssl_pinning_failure)
    }

    /**
     * Request code 35 is how onActivityResult recognises this pick and stores it as the IM
     * ringtone. The current imRingtone is passed in so the picker can start from the present
     * selection.
     */
    fun chooseImRingtone() {
        LOG.logUser("Clicked on IM ringtone view")
        startActivityForResult(ringtoneIntentBuilder.buildIntent(imRingtone, 2, Settings.System.DEFAULT_NOTIFICATION_URI,
                true, R.string.settings_im_ringtone_title), 35)
    }

    /**
     * Does nothing until the service is bound and returns mailbox values. It copies those values
     * and account settings into fields only; views change later, in refreshViews.
     */
    fun loadSettings() {
        val service = appService
        if (service != null) {
            val values = service.getMailboxValues()
            if (values != null) {
                // The display number comes from the stored username, not from the mailbox values,
                // and is formatted for display.
                phoneNumber = phoneFormatter.formatForDisplay(getKoin().get<PpsDataStore>().getUsername())
                contactName = values.getAsString("display_name")
                incomingPrimaryPhone = ContactValuesReader.getBoolean(values, "incoming_primary_phone", false)
                securityEmail = values.getAsString("security_email")
                allowEmailLogin = ContactValuesReader.getBoolean(values, "allow_email_login", false)
                allowEmailLoginExists = ContactValuesReader.getBoolean(values, "allow_email_login_exists", false)
                // If the formatted number counts as missing, the header shows the security email
                // in its place. That email may itself be null.
                displayingSecurityEmail = PhoneNumberChecks.isMissing(phoneNumber)
                if (displayingSecurityEmail) {
                    phoneNumber = securityEmail
                }
                transcriptionsAvailable = accountInfo.cosSettings.cos.isVoicemailTranscriptionAllowed
                showStt = ContactValuesReader.getBoolean(values, "show_stt", false)
                // A missing notify_when is read as 0, so it decodes to Never.
                val notifyWhenValue = values.getAsInteger("notify_when") ?: 0
                // With transcriptions available, 0 to 3 map to Never, Voicemail, Text and Both,
                // and any other value throws IndexOutOfBoundsException. Without transcriptions,
                // any non-zero value collapses to Voicemail. For example, a stored 2 shows as Text
                // when transcriptions are allowed and as Voicemail when they are not.
                notifyWhen = if (transcriptionsAvailable) {
                    when (notifyWhenValue) {
                        0 -> NotifyWhen.Never
                        1 -> NotifyWhen.Voicemail
                        2 -> NotifyWhen.Text
                        3 -> NotifyWhen.Both
                        else -> throw IndexOutOfBoundsException()
                    }
                } else if (notifyWhenValue != 0) {
                    NotifyWhen.Voicemail
                } else {
                    NotifyWhen.Never
                }
                messagesRingtone = values.getAsString("notify_sound")
                hasImRingtone = imRingtoneStore.isImSoundEnabled()
                // When the IM sound is disabled the ringtone is cleared, so ringtoneTitle shows it
                // as silent.
                imRingtone = if (hasImRingtone) imRingtoneStore.imSound else null
            }
        }
    }

    /**
     * The override flag short-circuits the repository check and treats the device as always
     * connected.
     */
    fun hasNetworkConnection(): Boolean =
            if (ConnectivityOverride.alwaysConnected) true else getKoin().get<NetworkRepository>().isConnected()

    /**
     * Password change is offered only when no SSO provider is configured.
     */
    val isPasswordChangeAllowed: Boolean
        get() = getKoin().get<AuthConfiguration>().ssoProvider == null

    /**
     * Ignored when the fragment is not attached. Otherwise it updates the field, writes the single
     * notify_when value to the mailbox, refreshes, logs an analytics event and sets the row text.
     */
    fun setNotifyWhen(newNotifyWhen: NotifyWhen) {
        if (isAdded) {
            notifyWhen = newNotifyWhen
            val values = ContentValues(1)
            values.put("notify_when", newNotifyWhen.value)
            // Requires a bound service. Dialogs that call back here through onNotifyWhenChanged
            // rely on this fragment having reached onServiceConnected.
            appService!!.updateMailboxValues(values)
            refreshViews()
            analyticsTracker.sendEventWithParams("Setting changed", "Setting changed", "Notify me when", "When",
                    newNotifyWhen.value)
            // Sets the row text directly as well, because refreshViews only sets it when the
            // notify rows are enabled.
            findViewCached<SettingsView>(R.id.notifyWhenView).value = parentActivity.getString(newNotifyWhen.stringId)
        }
    }

    /**
     * The stored analytics flag defaults to true, so an account that never toggled it shows the
     * box checked.
     */
    fun updateAnalyticsView() {
        val analyticsEnabled =
                AccountTypes.getBoolean("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.AnalyticsEnabled", true)
        // Only shown when at least one analytics provider can be used
        findViewCached<CheckboxSettingsView>(R.id.analyticsView).visibility =
                if (analyticsTracker.subscribers.any { it.isConfigured() && it.isEnabled() }) View.VISIBLE else View.GONE
        // Value text and checked state are set even when the row is hidden, so they are already
        // correct if it becomes visible.
        findViewCached<CheckboxSettingsView>(R.id.analyticsView).value = getString(R.string.settings_analytics_value)
        findViewCached<CheckboxSettingsView>(R.id.analyticsView).setChecked(analyticsEnabled)
    }

    /**
     * Three cases decide the IM rows. When IM is off, both IM rows and the avatar image and change
     * icon are hidden and the placeholder is shown. When IM is on without CP provisioning, the
     * address row shows the stored address, or an italic no-account text when it is null or empty.
     * When IM is on with CP provisioning, the address row is hidden only while signed out.
     */
    fun updateImViews() {
        if (getKoin().get<ImHelper>().isImEnabled()) {
            findViewCached<SettingsView>(R.id.imRingtoneView).value = ringtoneTitle(imRingtone)
            if (!getKoin().get<ImHelper>().isCpProvisioning(getKoin().get<PpsDataStore>().getPpsData())) {
                val imAddress = AccountTypes.getString("im_address")
                val noChatAccount = imAddress == null || imAddress.isEmpty()
                // The !! is reached only when noChatAccount is false, which means imAddress is
                // non-null.
                val value = if (noChatAccount) getString(R.string.settings_im_no_chat_account) else imAddress!!
                findViewCached<SettingsView>(R.id.imAddressView).setItalic(noChatAccount)
                findViewCached<SettingsView>(R.id.imAddressView).value = value
            } else if (AccountTypes.getBoolean("signed out", false)) {
                findViewCached<SettingsView>(R.id.imAddressView).visibility = View.GONE
            } else {
                findViewCached<SettingsView>(R.id.imAddressView).visibility = View.VISIBLE
            }
        } else {
            findViewCached<SettingsView>(R.id.imAddressView).visibility = View.GONE
            findViewCached<SettingsView>(R.id.imRingtoneView).visibility = View.GONE
            findViewCached<ImageView>(R.id.avatarImageView).visibility = View.GONE
            findViewCached<ImageView>(R.id.avatarChangePhotoIcon).visibility = View.GONE
            findViewCached<ImageView>(R.id.avatarPlaceholder).visibility = View.VISIBLE
        }
    }

    // Each header is shown once any of the views in its section is visible
    fun updateSectionHeaders() {
        // Headers are only ever set to VISIBLE here and never hidden. This must run after every
        // row visibility has been decided, which is why populateAccountDetails calls it last.
        if (listOf(findViewCached<SettingsView>(R.id.changePasswordView),
                        findViewCached<SettingsView>(R.id.securityEmailView)).any { it.visibility == View.VISIBLE }) {
            findViewCached<SettingsHeaderView>(R.id.accountSettingsHeader).visibility = View.VISIBLE
        }
        if (findViewCached<CheckboxSettingsView>(R.id.incomingPrimaryPhoneView).visibility == View.VISIBLE) {
            findViewCached<SettingsHeaderView>(R.id.incomingSettingsHeader).visibility = View.VISIBLE
        }
        if (listOf(findViewCached<SettingsView>(R.id.imAddressView),
                        findViewCached<SettingsView>(R.id.imRingtoneView)).any { it.visibility == View.VISIBLE }) {
            findViewCached<SettingsHeaderView>(R.id.imSettingsHeader).visibility = View.VISIBLE
        }
        if (findViewCached<SettingsView>(R.id.contactsToDisplayView).visibility == View.VISIBLE) {
            findViewCached<SettingsHeaderView>(R.id.contactsSettingsHeader).visibility = View.VISIBLE
        }
        // The transcriptions row is a CheckboxSettingsView placed in a SettingsView list, so
        // CheckboxSettingsView is taken to be a subtype of SettingsView.
        if (listOf<SettingsView>(findViewCached<SettingsView>(R.id.notifyWhenView),
                        findViewCached<SettingsView>(R.id.messagesRingtoneView),
                        findViewCached<CheckboxSettingsView>(R.id.transcriptionsView))
                        .any { it.visibility == View.VISIBLE }) {
            findViewCached<SettingsHeaderView>(R.id.messagesSettingsHeader).visibility = View.VISIBLE
        }
        if (findViewCached<CheckboxSettingsView>(R.id.analyticsView).visibility == View.VISIBLE) {
            findViewCached<SettingsHeaderView>(R.id.analyticsHeader).visibility = View.VISIBLE
        }
        // Any of the seven rows in the more section being visible is enough to show its header.
        if (listOf(findViewCached<TitleOnlySettingsView>(R.id.tutorialsView),
                        findViewCached<TitleOnlySettingsView>(R.id.aboutView),
                        findViewCached<TitleOnlySettingsView>(R.id.appTermsView),
                        findViewCached<TitleOnlySettingsView>(R.id.carrierTermsView),
                        findViewCached<TitleOnlySettingsView>(R.id.helpView),
                        findViewCached<TitleOnlySettingsView>(R.id.callHelpdeskView),
                        findViewCached<TitleOnlySettingsView>(R.id.sendReportView))
                        .any { it.visibility == View.VISIBLE }) {
            findViewCached<SettingsHeaderView>(R.id.moreHeader).visibility = View.VISIBLE
        }
    }

    fun updateHelpViews() {
        // The help row appears only when the help URL string is not empty.
        findViewCached<TitleOnlySettingsView>(R.id.helpView).visibility =
                if (appConfig.resources.getString(R.string.BRAND_HELP_URL).isNotEmpty()) View.VISIBLE else View.GONE
        // The helpdesk row needs both a non-empty helpdesk number and calling being available on
        // the account.
        findViewCached<TitleOnlySettingsView>(R.id.callHelpdeskView).visibility =
                if (appConfig.getHelpdeskNumber().isNotEmpty() && accountInfo.isCallingAvailable) View.VISIBLE
                else View.GONE
    }

    /**
     * Shown only on VoIP-only accounts whose PPS data exists and allows the user to set a primary
     * phone. Without PPS data the row is hidden.
     */
    fun updatePrimaryPhoneView() {
        val ppsData: PPSData? = getKoin().get<PpsDataStore>().getPpsData()
        if (accountInfo.isVoipOnlyEnabled && ppsData != null && ppsData.userCanSetPrimaryPhone) {
            findViewCached<CheckboxSettingsView>(R.id.incomingPrimaryPhoneView).value =
                    getString(R.string.settings_incoming_primary_values)
            findViewCached<CheckboxSettingsView>(R.id.incomingPrimaryPhoneView).setChecked(incomingPrimaryPhone)
            findViewCached<CheckboxSettingsView>(R.id.incomingPrimaryPhoneView).visibility = View.VISIBLE
        } else {
            findViewCached<CheckboxSettingsView>(R.id.incomingPrimaryPhoneView).visibility = View.GONE
        }
    }

    fun updateSecurityEmailView() {
        if (appConfig.isSecurityEmailSupported()) {
            findViewCached<SettingsView>(R.id.securityEmailView).value = displayEmailOrDefault(securityEmail)
            findViewCached<SettingsView>(R.id.securityEmailView).visibility = View.VISIBLE
        } else {
            findViewCached<SettingsView>(R.id.securityEmailView).visibility = View.GONE
        }
    }

    /**
     * Both terms rows get titles built from the same format string, one with the brand name and
     * one with the service provider name. The carrier row is always hidden here, though it still
     * receives a click listener.
     */
    fun updateTermsViews() {
        val carrierName = appConfig.serviceProviderName
        val brandName = getString(R.string.BRAND_NAME)
        findViewCached<TitleOnlySettingsView>(R.id.appTermsView).name =
                getString(R.string.settings_terms_title, brandName)
        findViewCached<TitleOnlySettingsView>(R.id.appTermsView).visibility = View.VISIBLE
        findViewCached<TitleOnlySettingsView>(R.id.carrierTermsView).name =
                getString(R.string.settings_terms_title, carrierName)
        findViewCached<TitleOnlySettingsView>(R.id.carrierTermsView).visibility = View.GONE
    }

    /**
     * Synchronized because it can be called from receivers, the pinning observer, dialog callbacks
     * and lifecycle methods. It first brings the network warning into step with the current
     * connectivity, then rebuilds rows only when the service is bound. Listeners are re-attached
     * on each call, replacing any set earlier on the same views.
     */
    @Synchronized
    fun refreshViews() {
        if (!warningsShown) {
            if (!hasNetworkConnection()) {
                warnings.add(WarningType.NO_NETWORK_CONNECTION)
            } else {
                warnings.remove(WarningType.NO_NETWORK_CONNECTION)
            }
            updateWarningBanner()
        }

        if (appService != null) {
            addClickListeners()
            populateAccountDetails()
            // The root view is hidden in onViewCreated and is revealed with an animation only once
            // account details have been filled in, so half-filled rows are never shown.
            rootView?.let { ViewHelper.animateVisibility(it, true) }
        }
    }

    /**
     * Fills the header and every settings row. MailboxException from any account query inside the
     * try stops the remaining updates and is handed to the exception's own handler with the host
     * activity.
     */
    fun populateAccountDetails() {
        findViewCached<TextView>(R.id.phoneNumber).visibility = View.VISIBLE

        // The header number is written and made clickable only when the NoPhoneService flag is
        // absent or false. Otherwise the phone number view is visible but its text is left
        // untouched here.
        if (!AccountTypes.getBoolean("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.NoPhoneService", false)) {
            findViewCached<TextView>(R.id.phoneNumber).text = phoneNumber
            findViewCached<TextView>(R.id.phoneNumber).isClickable = true
            findViewCached<TextView>(R.id.phoneNumber).background = null
        }

        findViewCached<TextView>(R.id.contactName).visibility = View.VISIBLE
        findViewCached<TextView>(R.id.contactName).text = contactName
        findViewCached<TextView>(R.id.contactName).visibility =
                if (contactName != null) View.VISIBLE else View.GONE

        findViewCached<SettingsView>(R.id.changePasswordView).visibility = View.VISIBLE
        // The change-password row is always visible. Whether it is enabled comes from
        // canChangePassword.
        findViewCached<SettingsView>(R.id.changePasswordView).updateState(true, canChangePassword)

        try {
            // The contacts-to-display row visibility follows the call-forwarding flag of the
            // account.
            val callForwardFlag = accountInfo.isCallForwardingEnabled
            findViewCached<SettingsView>(R.id.contactsToDisplayView).visibility =
                    if (callForwardFlag) View.VISIBLE else View.GONE

            updateSecurityEmailView()
            updatePrimaryPhoneView()
            updateNotifyViews()

            findViewCached<TitleOnlySettingsView>(R.id.tutorialsView).visibility =
                    if (TutorialActivity.hasMultipleTutorials()) View.VISIBLE else View.GONE

            updateAnalyticsView()
            updateTermsViews()
            updateImViews()
            updateHelpViews()
            updateSectionHeaders()

        } catch (e: MailboxException) {
            LOG.warn("Account error")
            e.handle(parentActivity)
        }
    }

    /**
     * All three message rows depend on one account flag. notifyWhen must already be set by
     * loadSettings or setNotifyWhen before this runs with the flag on, because it is dereferenced
     * with !!.
     */
    fun updateNotifyViews() {
        val msgNotifyEnabled = accountInfo.isCallBarringEnabled

        if (msgNotifyEnabled) {
            findViewCached<SettingsView>(R.id.notifyWhenView).visibility = View.VISIBLE
            findViewCached<SettingsView>(R.id.messagesRingtoneView).visibility = View.VISIBLE

            findViewCached<CheckboxSettingsView>(R.id.transcriptionsView).setChecked(showStt)
            findViewCached<CheckboxSettingsView>(R.id.transcriptionsView).visibility =
                    if (transcriptionsAvailable) View.VISIBLE else View.GONE

            findViewCached<SettingsView>(R.id.notifyWhenView).value = parentActivity.getString(notifyWhen!!.stringId)

            findViewCached<SettingsView>(R.id.messagesRingtoneView).value = ringtoneTitle(messagesRingtone)
            // The messages ringtone row stays visible but is disabled when notifications are set
            // to Never.
            findViewCached<SettingsView>(R.id.messagesRingtoneView).updateState(true, notifyWhen != NotifyWhen.Never)
        } else {
            findViewCached<CheckboxSettingsView>(R.id.transcriptionsView).visibility = View.GONE
            findViewCached<SettingsView>(R.id.notifyWhenView).visibility = View.GONE
            findViewCached<SettingsView>(R.id.messagesRingtoneView).visibility = View.GONE
        }
    }

    /**
     * Shows a plain message dialog with a single OK button that only dismisses it. It requires an
     * attached activity.
     */
    fun showErrorDialog(@StringRes message: Int) {
        val builder = AlertDialog.Builder(requireActivity())
        builder.setMessage(message)
        builder.setPositiveButton(R.string.global_OK, null)
        builder.show()
    }

    /**
     * An existing dialog found by its tag is reused, so repeated taps or a redelivered intent do
     * not stack a second password dialog.
     */
    fun showChangePasswordDialog() {
        var changeDialog = requireActivity()
                .supportFragmentManager.findFragmentByTag("ChangePassword") as? ChangePasswordDialog

        if (changeDialog == null) {
            // The numeric flag tells the dialog to expect a PIN-style password when PIN and
            // password are synced.
            val isNumericPassword =
                    AccountTypes.getBoolean("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.SyncPINAndPassword", false)
            changeDialog = ChangePasswordDialog()

            changeDialog.arguments = Bundle(1).apply {
                putBoolean("numeric", isNumericPassword)
            }
            changeDialog.changeHandler = this
        }
        // Only shows the dialog when it is not already added, which also covers a dialog found by
        // tag that is still on screen.
        if (!changeDialog.isAdded) {
            changeDialog.show(requireActivity().supportFragmentManager, "ChangePassword")
        }
    }

    /**
     * Creates a new dialog each time, preloaded with the current email and login flags so it can
     * show and compare the old values.
     */
    fun showChangeSecurityEmailDialog() {
        val dialog = ChangeSecurityEmailDialog()
        dialog.arguments = Bundle(1).apply {
            putString("oldSecurityEmail", securityEmail)
            putBoolean("oldAllowEmailLogin", allowEmailLogin)
            putBoolean("allowEmailLoginExists", allowEmailLoginExists)
        }
        dialog.listener = this

        dialog.show(requireActivity().supportFragmentManager, "ChangeSecurityEmailDialog")
    }

    /**
     * Returns early when the banner view cannot be found, for example before the view exists. At
     * most one warning is shown, picked by fixed priority.
     */
    fun updateWarningBanner() {
        if (findViewCached<LinearLayout?>(R.id.warningBanner) == null) {
            LOG.warn("No warning banner view found")
            return
        }

        // Priority order is network, then VoWiFi, then SSL pinning. With both SSL_PINNING_FAILURE
        // and NO_NETWORK_CONNECTION in warnings, the network message is shown; once the network
        // warning is removed, the pinning message takes its place on the next call.
        val warning = listOf(
                WarningType.NO_NETWORK_CONNECTION, WarningType.RHINO_NO_WIFI_CONNECTION, WarningType.SSL_PINNING_FAILURE
        ).firstOrNull { warnings.contains(it) }
        if (warning != null) {
            LOG.info("Show warning banner: $warning")
            view?.findViewById<TextView>(R.id.warningBannerTitle)?.text = resources.getString(warning.titleRes)
            view?.findViewById<TextView>(R.id.warningBannerValue)?.text = resources.getString(warning.valueRes)
            // The banner animates in or out only when its visibility actually changes, so repeated
            // refreshes do not replay the animation.
            if (findViewCached<LinearLayout>(R.id.warningBanner).visibility != View.VISIBLE) {
                ErrorReporter.animateIn(findViewCached<LinearLayout>(R.id.warningBanner), null)
            }
        } else {
            LOG.info("Hide warning banner")
            if (findViewCached<LinearLayout>(R.id.warningBanner).visibility == View.VISIBLE) {
                ErrorReporter.animateOut(findViewCached<LinearLayout>(R.id.warningBanner))
            }
        }
    }

    /**
     * retainInstance keeps this fragment instance across configuration changes, so fields such as
     * warnings and pendingLoad survive rotation. Child settings fragments are attached to frames
     * in this fragment's layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        retainInstance = true

        super.onCreate(savedInstanceState)

        contactSource = getKoin().get { parametersOf(parentActivity) }
        preferenceStore = PreferenceStore(AccountTypes.getSharedPreferences())
        passwordExpirationHelper = PasswordExpiryChecker(requireActivity())
        Toaster(parentActivity)

        setHasOptionsMenu(true)

        val transaction = childFragmentManager.beginTransaction()
        transaction.replace(R.id.meetingAndCallsSettingsFrame, MeetingCallsSettingsFragment())

        // A call manager fragment is added only when the account allows conferencing, SMS or
        // voicemail. Otherwise the call manager frame is left empty.
        if (accountInfo.isConferenceAllowed || accountInfo.isSmsEnabled || accountInfo.isVoicemailEnabled) {
            // The call manager that the class of service gives: easy, ICM profiles or business.
            transaction.replace(R.id.callManagerFrame, when {
                // The first visible tab wins. ECM is checked before ICM, and the plain call
                // manager is the fallback.
                Tab.ECM.isVisible -> EasyCallManagerFragment()
                Tab.ICM.isVisible -> IcmOptionsFragment()
                else -> CallManagerFragment()
            })
        }
        transaction.commit()
    }

    /**
     * The menu is cleared before inflating so that items from other fragments or an earlier
     * inflation are not duplicated.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
        inflater.inflate(R.menu.settings_menu, menu)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // The inflated layout is not attached to the container; the framework attaches it.
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    /**
     * Both receivers are released here as well, in case onPause or onServiceDisconnected did not
     * run. Each unregister is a no-op when its receiver is already null.
     */
    override fun onDestroy() {
        unregisterSettingChangedReceiver()
        unregisterConnectivityReceiver()

        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed hierarchy, so the cache is emptied before a new
        // view is created.
        viewCache?.clear()
    }

    /**
     * Refresh does nothing until the service is bound. A forced refresh is requested only when the
     * EAS feature gate passes, but the analytics event is sent whether or not the gate passed.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        R.id.settings_refresh -> {
            if (appService != null) {
                LOG.logUser("Selected refresh from menu")
                if (FeatureGate.Mode.EAS.check(R.string.error_toast_preamble_update)) {
                    appService!!.refreshSettingsIfStale(true)
                }
                analyticsTracker.sendEventWithParam("Tab refreshed", "Tab", "SETTINGS")
            }
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    /**
     * The connectivity receiver and avatar subscription are dropped while paused and recreated in
     * onResume, so registrations do not pile up.
     */
    override fun onPause() {
        unregisterConnectivityReceiver()
        disposables.clear()

        super.onPause()
    }

    /**
     * Without a bound service, only pendingLoad is set, and onServiceConnected does the load
     * later. The connectivity receiver and avatar subscription are set up on every resume in
     * either case.
     */
    override fun onResume() {

        if (appService != null) {
            // A non-forced refresh, meaning the service may skip it when its settings are not
            // stale.
            appService!!.refreshSettingsIfStale(false)
            pendingLoad = false
        } else {
            pendingLoad = true
        }

        if (appService != null) {
            // The notification channel setup runs before loadSettings and refreshViews, so the
            // settings read afterwards see it done.
            notificationChannels.initialize(parentActivity, UnitProvider.ZERO, UnitProvider.ONE)
            loadSettings()
            refreshViews()
        }
        registerConnectivityReceiver()
        val avatarConsumer = AvatarUpdateConsumer<String>(this)
        // The subscription reads avatarPath with a fallback key value and passes each emitted path
        // to the avatar consumer, which is bound to this fragment.
        disposables.add(preferenceStore!!.getPreferenceValue("avatarPath", "noAvatarPath")
                .subscribe { avatarConsumer.accept(it) })

        super.onResume()
    }

    /**
     * Re-links dialogs restored after recreation to this fragment, then handles one-shot requests
     * in the activity intent.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val manager = requireActivity().supportFragmentManager
        val changePasswordDialog = manager.findFragmentByTag("ChangePassword") as? ChangePasswordDialog
        changePasswordDialog?.changeHandler = this

        val changeSecurityEmailDialog =
            manager.findFragmentByTag("ChangeSecurityEmailDialog") as? ChangeSecurityEmailDialog
        changeSecurityEmailDialog?.listener = this

        val changeIMDialog = manager.findFragmentByTag("IMAccountDialog") as? IMAccountDialog
        changeIMDialog?.listener = this

        val notifyWhenDialog = manager.findFragmentByTag("NotifyWhenDialog") as? NotifyWhenDialog
        notifyWhenDialog?.listener = this

        val intent = requireActivity().intent
        if (intent.getBooleanExtra("ChangeSecurityEmail", false)) {
            // The extra is reset to false before the dialog is shown, so the same intent does not
            // reopen the dialog on a later recreation.
            intent.putExtra("ChangeSecurityEmail", false)
            showChangeSecurityEmailDialog()
        }
        if (intent.getBooleanExtra("ChangePassword", false)) {
            intent.putExtra("ChangePassword", false)
            showChangePasswordDialog()
        }
    }

    /**
     * Here the service becomes available, so the IM and SIP helpers are captured, the settings
     * receiver is registered, and a full load and refresh runs. A binder that is not a
     * ServiceBinderInterface throws at the cast.
     */
    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        super.onServiceConnected(name, service)
        val serviceBinder = (service as? ServiceBinderInterface)!!
        imProcessor = serviceBinder.chatService as ImSessionManager?
        imServiceHelper = serviceBinder.sipService
        registerSettingsChangedReceiver()

        // Recomputed here because the network state or SSO configuration may have changed since
        // onViewCreated.
        canChangePassword = hasNetworkConnection() && isPasswordChangeAllowed

        val isBgLine = getKoin().get<MailboxSettings>().getBoolean("is bg line", false)

        // A background-line account always asks for a refresh and forces it. A resume that arrived
        // before the service asks for a non-forced one.
        if (pendingLoad || isBgLine) {
            appService!!.refreshSettingsIfStale(isBgLine)
        }

        loadSettings()
        refreshViews()

        liveAnyPinningFailures = pinningState.events

        // Register the observer for the LiveData
        liveAnyPinningFailures.observe(this, AnyPinningFailuresObserver(this))
    }

    /**
     * The settings receiver is tied to the service connection, so it is released when the service
     * goes away.
     */
    override fun onServiceDisconnected(name: ComponentName) {
        unregisterSettingChangedReceiver()
        super.onServiceDisconnected(name)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as? AppCompatActivity)!!.setSupportActionBar(findViewCached<MaxToolbar>(R.id.newSettingsToolbar))
        // Requires the host activity to extend AppCompatActivity, since the cast on the line above
        // is force-unwrapped.
        findViewCached<MaxToolbar>(R.id.newSettingsToolbar).setBackNavigation()
        // Back navigation on the toolbar is handled by a listener bound to this fragment.
        findViewCached<MaxToolbar>(R.id.newSettingsToolbar).setNavigationOnClickListener(NavigationClickListener(this))
        findViewCached<SettingsHeaderView>(R.id.imSettingsHeader).setTitle(
                getString(StringResources.resolveStringId(R.string.settings_im_settings_header)))

        // The view starts hidden and is revealed by refreshViews once the service-backed data is
        // populated. rootView keeps a reference for that reveal.
        canChangePassword = hasNetworkConnection() && isPasswordChangeAllowed
        view.visibility = View.GONE
        rootView = view

        (findViewCached<FrameLayout>(R.id.changeAvatarButton)).setOnClickListener { startCropImageActivity() }
    }

    /**
     * Each row gets a SettingsClickListener whose integer selects the action, and all share this
     * fragment. Two rows also carry hidden long-click diagnostics, and the analytics checkbox has
     * its own inline handler.
     */
    fun addClickListeners() {
        LOG.info("addClickListeners")

        findViewCached<SettingsView>(R.id.notifyWhenView).setOnClickListener(
                SettingsClickListener(8, this))

        findViewCached<SettingsView>(R.id.changePasswordView).setOnClickListener(
                SettingsClickListener(9, this))

        findViewCached<SettingsView>(R.id.messagesRingtoneView).setOnClickListener(
                SettingsClickListener(14, this))

        findViewCached<SettingsView>(R.id.imRingtoneView).setOnClickListener(
                SettingsClickListener(10, this))

        // Counts long presses on the IM ringtone row. Every second press dumps the IM tables, then
        // the file transfer state, to their logs, and resets the count.
        findViewCached<SettingsView>(R.id.imRingtoneView).setOnLongClickListener(object : View.OnLongClickListener {

            private var longClickCount = 0

            override fun onLongClick(v: View): Boolean {
                longClickCount++
                if (longClickCount == 2) {
                    LOG.logUser("Long clicked to dump IM database")
                    val activityContext = requireActivity()
                    val dbLog = ImDatabaseDump.log
                    dbLog.info("********************** BEGIN DATABASE **********************")
                    // Dates are stored as epoch milliseconds and are formatted with an
                    // English-locale pattern for the log.
                    val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)

                    // Each table is read through a nullable cursor. A null cursor skips its loop,
                    // and Closer.close runs after each loop either way.
                    val items = ImDatabaseDump.query(activityContext, IMProvider.IM_URI, "ItemTable")
                    while (items != null && items.moveToNext()) {
                        val id = items.getLong(items.getColumnIndex("_id"))
                        val remoteJid = items.getString(items.getColumnIndex("remote_jid"))
                        val conversationId = items.getString(items.getColumnIndex("conversation_id"))
                        val type = items.getInt(items.getColumnIndex("type"))
                        val direction = items.getInt(items.getColumnIndex("dir"))
                        val date = items.getLong(items.getColumnIndex("date"))
                        val remoteId = items.getString(items.getColumnIndex("remote_id"))
                        val acked = items.getInt(items.getColumnIndex("acked"))
                        val edited = items.getInt(items.getColumnIndex("edited"))
                        val deliveryState = items.getInt(items.getColumnIndex("delivery_state"))
                        val deleted = items.getInt(items.getColumnIndex("deleted"))
                        val text = items.getString(items.getColumnIndex("text"))
                        val deliveryReport = items.getInt(items.getColumnIndex("delivery_report"))
                        val nativeUri = items.getString(items.getColumnIndex("native_uri"))
                        val nick = items.getString(items.getColumnIndex("nick"))
                        dbLog.info("    ID=$id rJid=$remoteJid convId=$conversationId type=$type dir=$direction " +
                                "msgId=$remoteId acked=$acked ed=$edited ds=$deliveryState date=${format.format(date)} " +
                                "deleted=$deleted text=$text reportState=$deliveryReport native=$nativeUri nick=$nick")
                    }
                    Closer.close(items)

                    val itemMap = ImDatabaseDump.query(activityContext, IMProvider.IM_SMPP_URI, "ItemMapTable")
                    while (itemMap != null && itemMap.moveToNext()) {
                        val id = itemMap.getLong(itemMap.getColumnIndex("_id"))
                        val xmppId = itemMap.getString(itemMap.getColumnIndex("xmpp_id"))
                        val smppId = itemMap.getString(itemMap.getColumnIndex("smpp_id"))
                        val remoteJid = itemMap.getString(itemMap.getColumnIndex("remote_jid"))
                        dbLog.info("    ID=$id xmppId=$xmppId smppId=$smppId rJid=$remoteJid")
                    }
                    Closer.close(itemMap)

                    val fragments =
                            ImDatabaseDump.query(activityContext, IMProvider.IM_FRAGMENT_URI, "ItemFragmentTable")
                    while (fragments != null && fragments.moveToNext()) {
                        val id = fragments.getLong(fragments.getColumnIndex("_id"))
                        val multipartId = fragments.getString(fragments.getColumnIndex("multipart_id"))
                        val part = fragments.getString(fragments.getColumnIndex("part"))
                        val itemId = fragments.getString(fragments.getColumnIndex("item_id"))
                        val remoteJid = fragments.getString(fragments.getColumnIndex("remote_jid"))
                        val timestamp = fragments.getString(fragments.getColumnIndex("timestamp"))
                        val body = fragments.getString(fragments.getColumnIndex("body"))
                        dbLog.info("    ID=$id mpId=$multipartId pNum=$part itemId=$itemId rJid=$remoteJid " +
                                "timestamp=$timestamp body=$body")
                    }
                    Closer.close(fragments)

                    val conversations = ImDatabaseDump.query(activityContext, IMProvider.CONVERSATION_VIEW_URI,
                            "ConversationListView")
                    while (conversations != null && conversations.moveToNext()) {
                        val id = conversations.getLong(conversations.getColumnIndex("_id"))
                        val conversationId = conversations.getString(conversations.getColumnIndex("conversation_id"))
                        val type = conversations.getInt(conversations.getColumnIndex("type"))
                        dbLog.info("    ID=$id convId=$conversationId type=$type")
                    }
                    Closer.close(conversations)

                    val roster = ImDatabaseDump.query(activityContext, IMProvider.ROSTER_URI, "Roster")
                    while (roster != null && roster.moveToNext()) {
                        val id = roster.getLong(roster.getColumnIndex("_id"))
                        val rosterName = roster.getString(roster.getColumnIndex("name"))
                        val user = roster.getString(roster.getColumnIndex("user"))
                        val type = roster.getInt(roster.getColumnIndex("type"))
                        val status = roster.getInt(roster.getColumnIndex("status"))
                        val presenceType = roster.getInt(roster.getColumnIndex("presence_type"))
                        val presenceMode = roster.getInt(roster.getColumnIndex("presence_mode"))
                        val presenceStatus = roster.getInt(roster.getColumnIndex("presence_status"))
                        // The avatar hash is read as a blob and is logged through the array's
                        // default string form, not its bytes.
                        val avatarHash = roster.getBlob(roster.getColumnIndex("avatar_hash"))
                        val entryType = roster.getInt(roster.getColumnIndex("entry_type"))
                        dbLog.info("    ID=$id name=$rosterName user=$user type=$type status=$status " +
                                "ptype=$presenceType pmode=$presenceMode pstatus=$presenceStatus " +
                                "entryType=$entryType avatarHash=$avatarHash")
                    }
                    Closer.close(roster)

                    val groupChats = ImDatabaseDump.query(activityContext, IMProvider.GROUP_CHAT_URI, "GroupChatTable")
                    while (groupChats != null && groupChats.moveToNext()) {
                        val id = groupChats.getLong(groupChats.getColumnIndex("_id"))
                        val groupChatId = groupChats.getString(groupChats.getColumnIndex("group_chat_id"))
                        val subject = groupChats.getString(groupChats.getColumnIndex("subject_id"))
                        val notifications = groupChats.getInt(groupChats.getColumnIndex("notifications_id"))
                        val status = groupChats.getInt(groupChats.getColumnIndex("status"))
                        dbLog.info("    ID=$id gJId=$groupChatId notifs=$notifications status=$status subject=$subject")
                    }
                    Closer.close(groupChats)

                    val groupItems = ImDatabaseDump.query(activityContext, IMProvider.GROUP_CHAT_ITEMS_URI, "GroupItemTable")
                    while (groupItems != null && groupItems.moveToNext()) {
                        val id = groupItems.getLong(groupItems.getColumnIndex("_id"))
                        val groupChatId = groupItems.getString(groupItems.getColumnIndex("group_chat_id"))
                        val type = groupItems.getInt(groupItems.getColumnIndex("type_id"))
                        val acked = groupItems.getInt(groupItems.getColumnIndex("acked"))
                        val msgId = groupItems.getString(groupItems.getColumnIndex("msg_id"))
                        val date = groupItems.getLong(groupItems.getColumnIndex("date"))
                        val participantJid = groupItems.getString(groupItems.getColumnIndex("participant_jid_id"))
                        val subject = groupItems.getString(groupItems.getColumnIndex("subject"))
                        val objectJid = groupItems.getString(groupItems.getColumnIndex("object_jid"))
                        dbLog.info("    ID=$id gJId=$groupChatId type=$type acked=$acked msgId=$msgId, " +
                                "date=${format.format(date)} partJid=$participantJid subject=$subject " +
                                "objectJid=$objectJid")
                    }
                    Closer.close(groupItems)

                    val participants =
                            ImDatabaseDump.query(activityContext, IMProvider.PARTICIPANTS_URI, "ParticipantsTable")
                    while (participants != null && participants.moveToNext()) {
                        val id = participants.getLong(participants.getColumnIndex("_id"))
                        val groupChatId = participants.getString(participants.getColumnIndex("group_chat_id"))
                        val remoteBareJid = participants.getString(participants.getColumnIndex("remote_bare_jid_id"))
                        val status = participants.getInt(participants.getColumnIndex("status_id"))
                        dbLog.info("    ID=$id gJId=$groupChatId rJid=$remoteBareJid status=$status")
                    }
                    Closer.close(participants)

                    val participantsView =
                            ImDatabaseDump.query(activityContext, IMProvider.PARTICIPANTS_VIEW_URI, "ParticipantsView")
                    while (participantsView != null && participantsView.moveToNext()) {
                        val id = participantsView.getLong(participantsView.getColumnIndex("_id"))
                        val groupChatId = participantsView.getString(participantsView.getColumnIndex("group_chat_id"))
                        val user = participantsView.getString(participantsView.getColumnIndex("user"))
                        val remoteBareJid =
                                participantsView.getString(participantsView.getColumnIndex("remote_bare_jid_id"))
                        val displayName = participantsView.getString(participantsView.getColumnIndex("name"))
                        dbLog.info("    ID=$id gJId=$groupChatId rJid=$user rBareJid=$remoteBareJid " +
                                "dispName=$displayName")
                    }
                    Closer.close(participantsView)

                    val unacked = ImDatabaseDump.query(activityContext, IMProvider.UNACKED_ITEM_COUNT_VIEW_URI,
                            "UnackedItemCountView")
                    while (unacked != null && unacked.moveToNext()) {
                        val id = unacked.getLong(unacked.getColumnIndex("_id"))
                        val conversationId = unacked.getString(unacked.getColumnIndex("conversation_id"))
                        val count = unacked.getInt(unacked.getColumnIndex("count"))
                        dbLog.info("    ID=$id convId=$conversationId count=$count")
                    }
                    Closer.close(unacked)

                    val latest = ImDatabaseDump.query(activityContext, IMProvider.LATEST_ITEM_VIEW_URI, "LatestItemView")
                    while (latest != null && latest.moveToNext()) {
                        val id = latest.getLong(latest.getColumnIndex("_id"))
                        val conversationId = latest.getString(latest.getColumnIndex("conversation_id"))
                        val type = latest.getInt(latest.getColumnIndex("type"))
                        dbLog.info("    ID=$id convId=$conversationId type=$type")
                    }
                    Closer.close(latest)

                    val attachments =
                            ImDatabaseDump.query(activityContext, IMProvider.ATTACHMENT_URI, "AttachmentTable")
                    while (attachments != null && attachments.moveToNext()) {
                        val id = attachments.getLong(attachments.getColumnIndex("_id"))
                        val itemId = attachments.getLong(attachments.getColumnIndex("item_id"))
                        val fileName = attachments.getString(attachments.getColumnIndex("external_filename"))
                        val mimeType = attachments.getString(attachments.getColumnIndex("mime_type"))
                        val fileStatus = attachments.getInt(attachments.getColumnIndex("file_status"))
                        val fileSize = attachments.getLong(attachments.getColumnIndex("file_size"))
                        val data = attachments.getString(attachments.getColumnIndex("_data"))
                        dbLog.info("    ID=$id itemid=$itemId filename=$fileName mime=$mimeType status=$fileStatus " +
                                "size=$fileSize data=$data")
                    }
                    Closer.close(attachments)

                    val groupContacts =
                            ImDatabaseDump.query(activityContext, IMProvider.GROUP_CONTACTS_URI, "GroupContactTable")
                    while (groupContacts != null && groupContacts.moveToNext()) {
                        val id = groupContacts.getLong(groupContacts.getColumnIndex("_id"))
                        val members = groupContacts.getInt(groupContacts.getColumnIndex("num_members"))
                        val displayName = groupContacts.getString(groupContacts.getColumnIndex("display_name"))
                        dbLog.info("    ID=$id members=$members dispName=$displayName")
                    }
                    Closer.close(groupContacts)

                    val groupContactMembers = ImDatabaseDump.query(activityContext,
                            IMProvider.GROUP_CONTACT_MEMBERS_URI, "GroupContactMemberTable")
                    while (groupContactMembers != null && groupContactMembers.moveToNext()) {
                        val id = groupContactMembers.getLong(groupContactMembers.getColumnIndex("_id"))
                        val groupContactId =
                                groupContactMembers.getLong(groupContactMembers.getColumnIndex("group_contact_id"))
                        val imContactId =
                                groupContactMembers.getString(groupContactMembers.getColumnIndex("im_contact_id"))
                        val jid = groupContactMembers.getString(groupContactMembers.getColumnIndex("jid"))
                        dbLog.info("    ID=$id groupContactId=$groupContactId imContactId=$imContactId jid=$jid")
                    }
                    Closer.close(groupContactMembers)
                    dbLog.info("*********************** END DATABASE ***********************")

                    val fileTransfers = FileTransferCache.instance
                    val context: Context = requireActivity()
                    val transferLog = FileTransferCache.log
                    transferLog.info("*********************** BEGIN FILE TRANSFER DUMP ***********************")
                    transferLog.info("Attachments Directory (Filename is the ID in the AttachmentTable):")
                    fileTransfers.logDirectory(IMProvider.getAttachmentDir(context))
                    transferLog.info("Temporary Directory:")
                    fileTransfers.logDirectory(File(context.filesDir, "filetransfer"))
                    transferLog.info("Active Inbound Transfers:")
                    val inbound = FileTransferCache.inboundItems
                    // Locks on the shared map while iterating, so entries cannot be added or
                    // removed during the dump.
                    synchronized(inbound) {
                        if (inbound.isEmpty()) {
                            transferLog.info("  No inbound transfers in progress")
                        } else {
                            for (itemId in inbound.keys) {
                                val transfer = FileTransferCache.inboundItems[itemId]!!
                                FileTransferCache.log.info("  Item $itemId, filename=${transfer.fileName}, " +
                                        "mime=${transfer.mimeType}, size=${transfer.fileSize}, " +
                                        "rJID=${transfer.requestor}")
                            }
                        }
                    }
                    transferLog.info("Active Outgoing Transfers:")
                    val outgoing = FileTransferCache.outboundItems
                    // Same locking as the inbound dump, applied to the outgoing map.
                    synchronized(outgoing) {
                        if (outgoing.isEmpty()) {
                            transferLog.info("  No outgoing transfers in progress")
                        } else {
                            for (itemId in outgoing.keys) {
                                val transfer = FileTransferCache.outboundItems[itemId]!!
                                FileTransferCache.log.info("  Item $itemId, filename=${transfer.fileName}, " +
                                        "size=${transfer.fileSize}, sent=-1, rJID=${transfer.peer}, " +
                                        "error=${transfer.error}")
                            }
                        }
                    }
                    FileTransferCache.log.info(
                            "*********************** END FILE TRANSFER DUMP *************************")
                    // Resetting here means the next dump needs two more long presses.
                    longClickCount = 0
                }
                return true
            }
        })

        findViewCached<SettingsView>(R.id.securityEmailView).setOnClickListener(
                SettingsClickListener(11, this))

        findViewCached<TitleOnlySettingsView>(R.id.sendReportView).setOnClickListener(
                SettingsClickListener(12, this))

        findViewCached<TitleOnlySettingsView>(R.id.aboutView).setOnClickListener(
                SettingsClickListener(13, this))

        findViewCached<TitleOnlySettingsView>(R.id.tutorialsView).setOnClickListener(
                SettingsClickListener(15, this))

        findViewCached<TitleOnlySettingsView>(R.id.appTermsView).setOnClickListener(
                SettingsClickListener(0, this))

        findViewCached<TitleOnlySettingsView>(R.id.carrierTermsView).setOnClickListener(
                SettingsClickListener(1, this))

        findViewCached<TitleOnlySettingsView>(R.id.helpView).setOnClickListener(
                SettingsClickListener(2, this))

        findViewCached<TitleOnlySettingsView>(R.id.callHelpdeskView).setOnClickListener(
                SettingsClickListener(3, this))

        findViewCached<CheckboxSettingsView>(R.id.incomingPrimaryPhoneView).setOnClickListener(
                SettingsClickListener(4, this))

        findViewCached<CheckboxSettingsView>(R.id.transcriptionsView).setOnClickListener(
                SettingsClickListener(5, this))

        findViewCached<SettingsView>(R.id.imAddressView).setOnClickListener(
                SettingsClickListener(6, this))

        findViewCached<SettingsView>(R.id.contactsToDisplayView).setOnClickListener(
                SettingsClickListener(7, this))

        // Counts long presses on the contacts row. The second press starts a background contacts
        // sync task and the fourth starts a contact dump task, after which the count returns to
        // zero, so the pattern repeats every four presses.
        findViewCached<SettingsView>(R.id.contactsToDisplayView).setOnLongClickListener(object : View.OnLongClickListener {
            private var longClickCount = 0

            override fun onLongClick(v: View): Boolean {
                longClickCount++
                if (longClickCount == 2) {
                    LOG.logUser("Long clicked to dump Android Contact database")
                    val syncer: ContactsSyncer = getKoin().get()
                    Thread(ContactsSyncTask(syncer, parentActivity)).start()
                } else if (longClickCount == 4) {
                    LOG.logUser("Long clicked to dump Contact database")
                    // Resolves the contact manager from Koin before the dump thread starts. The
                    // result is not used here.
                    getKoin().get<LargeBgContactManager>()
                    Thread(ContactsDumpTask(parentActivity)).start()
                    longClickCount = 0
                }
                return true
            }
        })

        // The checkbox state after the click is the new setting.
        val analyticsView = findViewCached<CheckboxSettingsView>(R.id.analyticsView)
        analyticsView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val analyticsEnabled = analyticsView.isChecked
                LOG.logUser("Analytics " + if (analyticsEnabled) "enabled" else "disabled")
                // The disable event is sent before the flag is written and the enable event after
                // it, so neither event is sent after this click has stored false. Disabling also
                // cancels notification id 401.
                if (!analyticsEnabled) {
                    analyticsTracker.sendEventWithParams("Setting changed", "Setting changed", "Analytics enabled",
                            "Enabled", false)
                    val notificationManager = parentActivity.getSystemService(NotificationManager::class.java)!!
                    notificationManager.cancel(401)
                }
                AccountTypes.putBoolean("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.AnalyticsEnabled",
                        analyticsEnabled)
                if (analyticsEnabled) {
                    analyticsTracker.sendEventWithParams("Setting changed", "Setting changed", "Analytics enabled",
                            "Enabled", true)
                }
            }
        })
    }

    /**
     * Does nothing when signed out or when IM is disabled. Otherwise it prepares a fixed scratch
     * file under the app's files directory, exposes it through the FileProvider authority, and
     * opens the crop screen for a square image.
     */
    private fun startCropImageActivity() {
        LOG.logUser("Clicked on avatar")
        if (!AccountTypes.getBoolean("signed out", false)) {
            if (getKoin().get<ImHelper>().isImEnabled()) {
                val context = requireActivity().baseContext
                val cachePath = File(context.filesDir, "diags")
                cachePath.mkdirs()
                val scratchFile = File(cachePath, "temp.jpg")
                val uri = FileProvider.getUriForFile(context,
                        "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.fp", scratchFile)
                // The crop library reads its output destination from this static field, not from
                // the intent.
                CropImage.pendingUri = uri

                val options = CropImageOptions()
                options.aspectRatioX = 1
                options.aspectRatioY = 1
                options.fixAspectRatio = true
                options.fixAspectRatio = true
                // Checks the option values before they are placed in the intent.
                options.validate()

                val cropImageIntent = Intent()
                cropImageIntent.setClass(context, CropImageActivity::class.java)
                val bundle = Bundle()
                bundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", null)
                bundle.putParcelable("CROP_IMAGE_EXTRA_OPTIONS", options)
                cropImageIntent.putExtra("CROP_IMAGE_EXTRA_BUNDLE", bundle)

                // Request code 203 is what onActivityResult uses to tell the crop result apart
                // from ringtone picks.
                @Suppress("DEPRECATION")
                startActivityForResult(cropImageIntent, 203)
            }
        }
    }

    /**
     * Runs for every request code. The crop branch handles 203, and the ringtone branch below then
     * runs on any RESULT_OK, but only 33 and 35 persist a ringtone. The analytics name is null for
     * any other code.
     */
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request codes 33 and 35 get readable names for the analytics events sent at the end.
        val name: String?
        when (requestCode) {
            33 -> name = "Messages ringtone"
            35 -> name = "IM ringtone"
            else -> name = null
        }

        if (requestCode == 203) {
            val result: CropImage.ActivityResult? = data?.getParcelableExtra<CropImage.ActivityResult>(
                    "CROP_IMAGE_EXTRA_RESULT")
            if (resultCode == Activity.RESULT_OK) {
                LOG.logUser("Completed selecting a new avatar")
                // Starts as the generic failure message. Only the XMPP 405 and 503 errors replace
                // it with a more specific one.
                var messageId = R.string.avatar_could_not_be_changed

                try {
                    val avatarProcessor: AvatarProcessor = getKoin().get()
                    // The cropped image is saved to a file, then resized. The resized copy goes to
                    // the IM side and the full file goes to the account service.
                    val originalFile = avatarProcessor.saveToFile(requireActivity(), result!!.uri)!!
                    val resizedAvatar = avatarProcessor.resize(originalFile)

                    // Both a resized image and a bound IM session are needed. If either is
                    // missing, nothing is uploaded and the generic error is shown.
                    if (resizedAvatar != null && imProcessor != null) {
                        imProcessor!!.uploadAvatar(resizedAvatar)
                        LOG.info("Changing avatar on AMS succeeded, now update via EAS")
                        uploadAvatar(originalFile)
                        // Storing the path updates the avatarPath preference that onResume's
                        // subscription watches.
                        AccountTypes.putString("avatarPath", originalFile.toString())
                    } else {
                        LOG.error("Changing avatar failed, resizedAvatar $resizedAvatar " +
                                          "imProcessor $imProcessor")
                        showErrorDialog(R.string.avatar_could_not_be_changed)
                    }
                } catch (e: FileNotFoundException) {
                    LOG.errorWithStack("Changing avatar failed", e)
                    showErrorDialog(R.string.avatar_could_not_be_changed)
                } catch (e: RuntimeException) {
                    LOG.errorWithStack("Changing avatar failed", e)
                    showErrorDialog(R.string.avatar_could_not_be_changed)
                } catch (e: MalformedURLException) {
                    LOG.errorWithStack("Changing avatar failed", e)
                    showErrorDialog(R.string.avatar_could_not_be_changed)
                } catch (e: org.jivesoftware.smack.XMPPException) {
                    // XMPP errors are mapped to specific messages by their code. Any other code
                    // keeps the generic message.
                    LOG.errorWithStack("Changing avatar failed", e)

                    when (e.xmppError.code) {
                        405 -> {
                            LOG.warn("Received a 405 from the XMPP server")
                            messageId = R.string.cant_change_avatar_service_disabled
                        }
                        503 -> {
                            LOG.warn("Received a 503 from the XMPP server")
                            messageId = R.string.cant_change_avatar_service_unavailable
                        }
                    }
                    showErrorDialog(messageId)
                }
            } else {
                LOG.logUser("Did not complete selecting a new avatar")
            }
        }

        if (resultCode == Activity.RESULT_OK) {
            val ringtone = data!!.getParcelableExtra<Uri>(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)
            // A null picked URI is kept as null. Both ringtone targets treat null as silent.
            val ringtoneUri: String? = ringtone?.toString()

            // Persist settings
            when (requestCode) {
                // The messages ringtone is stored in the mailbox through the service, which
                // requires a bound service.
                33 -> {
                    messagesRingtone = ringtoneUri
                    LOG.logUser("Message Ringtone picked URI: $ringtoneUri")
                    val values = ContentValues(1)
                    values.put("notify_sound", messagesRingtone)
                    appService!!.updateMailboxValues(values)
                }
                35 -> {
                    imRingtone = ringtoneUri
                    LOG.logUser("IM Ringtone picked URI: $ringtoneUri")
                    imRingtoneStore.putString("im ringtone", ringtoneUri)
                    // The IM ringtone is stored locally, with the use-ringtone flag true only when
                    // a URI was picked, so choosing silent also turns the IM sound off.
                    imRingtoneStore.putBoolean("im use ringtone", ringtoneUri != null)
                }
            }
            // Refreshing after the pick updates the ringtone titles in their rows.
            refreshViews()
            analyticsTracker.sendEventWithParam("Setting changed", "Setting changed", name)
        } else {
            analyticsTracker.sendEventWithParams("Setting changed", "Setting changed", name, "Cancelled", "Cancelled")
        }
    }

    /**
     * Returns true only when the request was passed to the service, which needs the fragment
     * attached and the EAS feature gate to pass. The outcome of the change itself arrives later
     * through the callback.
     */
    override fun changePassword(oldPassword: String, newPassword: String, callback: SendCallback): Boolean {
        var result = false

        if (isAdded && FeatureGate.Mode.EAS.check(R.string.error_toast_preamble_update)) {
            appService!!.changePassword(oldPassword, newPassword, callback)
            result = true
        }
        return result
    }

    /**
     * Null and empty emails both show the not-set string.
     */
    fun displayEmailOrDefault(email: String?): String {
        val noEmailStringId = R.string.settings_field_not_set
        return if (email == null || email.isEmpty()) getString(noEmailStringId) else email
    }

    /**
     * Ignored when the fragment is detached. Otherwise it updates the stored email and login flag,
     * the email row, and the header when the header is showing the email.
     */
    override fun onEmailChanged(securityEmail: String?, allowEmailLogin: Boolean) {
        if (isAdded) {
            this.securityEmail = securityEmail
            this.allowEmailLogin = allowEmailLogin

            val value = displayEmailOrDefault(securityEmail)
            findViewCached<SettingsView>(R.id.securityEmailView).value = value

            if (displayingSecurityEmail) {
                findViewCached<TextView>(R.id.phoneNumber).text = value
            }
            LOG.info("Security email set to '$securityEmail', maybe clearing persistent notification")
            // Chat notifications are cleared only when a non-empty email was set and the reminder
            // reports a shown time other than -1.
            if (securityEmail != null && securityEmail.isNotEmpty() &&
                SecurityEmailReminder.getShownTime() != -1L) {
                getKoin().get<NotificationHelper>().clearChatNotifications()
            }
        }
    }

    /**
     * Works like changePassword: true means the request reached the service, and the result comes
     * through the callback. The password is passed so the service can authorize the change.
     */
    override fun changeSecurityEmail(
            newSecurityEmail: String?, newAllowEmailLogin: Boolean, password: String, callback: SendCallback?): Boolean {
        var result = false

        if (isAdded && FeatureGate.Mode.EAS.check(R.string.error_toast_preamble_update)) {
            appService!!.changeSecurityEmail(newSecurityEmail, newAllowEmailLogin, password, callback)
            result = true
        }
        return result
    }

    /**
     * Rebuilds every row from the fields already held. It does not call loadSettings, so the
     * fields are not re-read from the mailbox here.
     */
    override fun onAccountRefreshed() {
        populateAccountDetails()
    }

    override fun onNotifyWhenChanged(newNotifyWhen: NotifyWhen) {
        setNotifyWhen(newNotifyWhen)
    }

    /**
     * Creates a new receiver on each call. It is paired with unregisterConnectivityReceiver in
     * onPause.
     */
    private fun registerConnectivityReceiver() {
        connectivityReceiver = ConnectivityReceiver()
        connectivityReceiver!!.register(parentActivity)
    }

    /**
     * Clears the field after unregistering, so a second call does nothing.
     */
    private fun unregisterConnectivityReceiver() {
        connectivityReceiver?.let {
            it.unregister(parentActivity)
            connectivityReceiver = null
        }
    }

    /**
     * Registered on service connect, because its handler reloads from the service.
     */
    private fun registerSettingsChangedReceiver() {
        settingsReceiver = SettingsChangedReceiver()
        settingsReceiver!!.register()
    }

    private fun unregisterSettingChangedReceiver() {
        settingsReceiver?.let {
            it.unregister()
            settingsReceiver = null
        }
    }

    /**
     * Reads the whole avatar file into memory in 8 KB chunks and sends it to the service as
     * Base64. For a 20,000-byte file the reads return 8192, 8192 and 3616 bytes, then -1, and the
     * encoded form is 26,668 characters before the line breaks that flag 0 adds. On IOException
     * the failure is logged and the upload call below still runs.
     */
    fun uploadAvatar(avatarFile: File) {
        getKoin().get<AvatarProcessor>()

        val avatarBase64String = try {
            val fileInputStream = FileInputStream(avatarFile)
            val buffer = ByteArray(1024 * 8)
            val outputStream = ByteArrayOutputStream()
            var numBytes: Int
            // read returns -1 at end of file. Only positive counts are copied, so a partial last
            // chunk is written at its real length.
            do {
                numBytes = fileInputStream.read(buffer)
                if (numBytes != -1) {
                    outputStream.write(buffer, 0, numBytes)
                }
            } while (numBytes != -1)
            val imageBytes = outputStream.toByteArray()
            fileInputStream.close()
            outputStream.close()
            Base64.encodeToString(imageBytes, 0)
        } catch (ex: IOException) {
            AvatarProcessor.log.info("Failed to convert file to Base64")
            ""
        }

        appService!!.uploadAvatar(avatarBase64String, AvatarChangeCallback())
    }

    /**
     * Null, an unparsable URI that yields no ringtone, and a missing ringtone all show the silent
     * title. Otherwise the ringtone's own title is shown.
     */
    fun ringtoneTitle(ringtone: String?): String {
        val title = if (ringtone != null) {
            val ringtoneInstance = RingtoneManager.getRingtone(parentActivity, Uri.parse(ringtone))

            // RingtoneManager.getRingtone may return null
            ringtoneInstance?.getTitle(parentActivity) ?: getString(R.string.settings_ringtone_silent)
        } else {
            getString(R.string.settings_ringtone_silent)
        }
        return title
    }

    /**
     * Base-class hook for view teardown. It empties the cache for the same reason as
     * onDestroyView.
     */
    override fun onViewDestroyed() {
        viewCache?.clear()
    }

    /**
     * Lazy per-id view lookup under the fragment's root. It returns null cast to T when there is
     * no view yet, so callers that expect a non-null type fail on use before onCreateView. A null
     * lookup result is stored, but because it reads as a miss, that id is looked up again on the
     * next call.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View?> findViewCached(resource: Int): T {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        var result = viewCache!![resource]
        if (result == null) {
            val root = view ?: return null as T
            result = root.findViewById(resource)
            viewCache!![resource] = result
        }

        return result as T
    }

    /**
     * Refreshes only while the fragment is visible, so connectivity changes in the background do
     * not rebuild hidden rows.
     */
    inner class ConnectivityReceiver : ActionReceiver(ConnectivityManager.CONNECTIVITY_ACTION) {
        override fun onReceive(context: Context, intent: Intent) {
            LOG.info("Received broadcast for connectivity change")
            if (ConnectivityManager.CONNECTIVITY_ACTION == intent.action && isVisible) {
                refreshViews()
            }
        }
    }

    /**
     * Listens for local settings-changed and class-of-service-changed broadcasts and reloads from
     * the service. The reload happens only while the fragment is resumed and attached to an
     * activity.
     */
    inner class SettingsChangedReceiver : LocalBroadcastReceiver() {
        override fun getIntentFilter(): IntentFilter? {
            val intentFilter = IntentFilter("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.SETTINGS_CHANGED")
            intentFilter.addAction("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.COS_CHANGED")
            return intentFilter
        }

        override fun onReceive(context: Context, intent: Intent) {
            if (isResumed && activity != null) {
                loadSettings()
                refreshViews()
            }
        }
    }
}
