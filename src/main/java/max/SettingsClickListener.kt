/*
 * Handles every settings click through one listener type whose kind, 0 to 15, picks the action.
 * Each branch casts host to SettingsFragment, so a host of any other type throws
 * ClassCastException. Most branches log the user action and then start an activity, show a dialog
 * or call a method on the fragment. Kinds 4 and 5 also push the new checkbox state to appService
 * and to analytics. A kind outside 0 to 15 throws NullPointerException.
 */
package max

import android.content.ContentValues
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import com.cysadex.contacts.frontend.ContactsSettingsActivity
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.login.frontend.TermsActivity
import com.cysadex.settings.frontend.AboutActivity
import com.cysadex.settings.frontend.CheckboxSettingsView
import com.cysadex.settings.frontend.ReportAProblemActivity
import com.cysadex.tutorial.frontend.TutorialActivity

/**
 * A listener for click events in settings.
 */

class SettingsClickListener (private val kind: Int, private val host: Any) : View.OnClickListener {

    /**
     * kind is fixed at construction, so one instance always performs the same action.
     */
    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                SettingsFragment.LOG.logUser("Selected view application terms")
                val fragment = host as SettingsFragment
                val appEulaIntent = Intent(fragment.appConfig.context,
                    TermsActivity::class.java)
                // TermsActivity gets ShowButtons and ShowCarrierEula set false, plus
                // LaunchedFromSettings set true.
                appEulaIntent.putExtra("ShowButtons", false)
                appEulaIntent.putExtra("ShowCarrierEula", false)
                appEulaIntent.putExtra("LaunchedFromSettings", true)
                fragment.startActivity(appEulaIntent)
            }
            1 -> {
                SettingsFragment.LOG.logUser("Selected view carrier terms")
                val fragment = host as SettingsFragment
                // The carrier terms intent comes ready-made from appConfig, and only the
                // settings-launch flag is added to it.
                val carrierEulaIntent = fragment.appConfig.getCarrierTermsIntent()
                carrierEulaIntent.putExtra("LaunchedFromSettings", true)
                fragment.startActivity(carrierEulaIntent)
            }
            2 -> {
                SettingsFragment.LOG.logUser("Selected help")
                // The help address is read from a string resource and opened with ACTION_VIEW,
                // which leaves the choice of app to the system.
                val helpLink = Uri.parse((host as SettingsFragment).appConfig.resources.getString(R.string.BRAND_HELP_URL))
                (host as SettingsFragment).startActivity(Intent(Intent.ACTION_VIEW, helpLink))
            }
            3 -> {
                val fragment = host as SettingsFragment
                val helpDeskNumber = fragment.appConfig.getHelpdeskNumber()
                // An empty helpdesk number makes this branch do nothing.
                if (helpDeskNumber.isNotEmpty()) {
                    SettingsFragment.LOG.logUser("Calling helpdesk number $helpDeskNumber")
                    // With more than one call method the intent uses CallMethod.ASK so the user
                    // picks; with one method or none, makeCall dials directly. For example, two
                    // methods lead to the ASK intent and one leads to makeCall. Both paths need
                    // contactSource to be non-null.
                    if (CallMethod.availableMethods().size > 1) {
                        val currentApp = (host as SettingsFragment).contactSource!!
                        CallHelper.logger.info("Make call with number $helpDeskNumber")
                        currentApp.activity.startActivity(
                            currentApp.createCallIntent(
                                helpDeskNumber,
                                null,
                                currentApp.numberLookup.value.lookupUri(helpDeskNumber),
                                "Calling helpdesk from settings",
                                true,
                                CallMethod.ASK,
                                0))
                    } else {
                        val currentApp = (host as SettingsFragment).contactSource!!
                        currentApp.makeCall(helpDeskNumber, null, null, "Calling helpdesk from settings", true)
                    }
                }
            }
            4 -> {
                val fragment = host as SettingsFragment
                val newValue = (fragment.findViewCached(R.id.incomingPrimaryPhoneView) as CheckboxSettingsView).isChecked
                SettingsFragment.LOG.logUser("Changed the state of primary (via checkbox) to: $newValue")
                fragment.incomingPrimaryPhone = newValue
                val contentValues = ContentValues(1)
                // Stored as an integer, so checked gives 1 and unchecked gives 0.
                val incomingPrimaryPhoneNewValue = if (fragment.incomingPrimaryPhone) 1 else 0
                contentValues.put("incoming_primary_phone", incomingPrimaryPhoneNewValue)
                // appService must already be set. A null here throws before the settings
                // update and the analytics event.
                fragment.appService!!.updateMailboxValues(contentValues)
                (host as SettingsFragment).analyticsTracker.sendEventWithParams("Setting changed", "Setting changed", "Incoming primary phone", "Primary phone", newValue)
            }
            5 -> {
                val fragment = host as SettingsFragment
                // The change goes through only if FeatureGate.Mode.EAS.check passes.
                if (FeatureGate.Mode.EAS.check(R.string.error_toast_preamble_update)) {
                    val newChecked = (fragment.findViewCached(R.id.transcriptionsView) as CheckboxSettingsView).isChecked
                    fragment.showStt = newChecked
                    SettingsFragment.LOG.logUser("Changed transcriptions (via checkbox) to " + fragment.showStt)

                    // appService is called before the analytics event and before notifyWhen is
                    // reconciled, so a null appService throws here after showStt has already
                    // changed.
                    fragment.appService!!.setShowStt(newChecked)
                    fragment.analyticsTracker.sendEventWithParams("Setting changed", "Setting changed", "Transcripts", "Enabled", newChecked)

                    // notifyWhen is then reconciled with the transcription state. When transcripts
                    // are available and shown, the current code 0 to 3 maps to the same NotifyWhen
                    // value, and any other code throws IndexOutOfBoundsException. Otherwise code 0
                    // stays Never and any other code falls back to Voicemail. For example, code 3
                    // with transcripts off becomes Voicemail.
                    var newValue = NotifyWhen.Never
                    if (fragment.transcriptionsAvailable && fragment.showStt) {
                        when (fragment.notifyWhen!!.code) {
                            0 -> newValue = NotifyWhen.Never
                            1 -> newValue = NotifyWhen.Voicemail
                            2 -> newValue = NotifyWhen.Text
                            3 -> newValue = NotifyWhen.Both
                            else -> throw IndexOutOfBoundsException()
                        }
                    } else {
                        if (fragment.notifyWhen!!.code != 0) {
                            newValue = NotifyWhen.Voicemail
                        }
                    }
                    fragment.setNotifyWhen(newValue)
                } else {
                    // When the gate fails, the checkbox is set to the opposite of what it now
                    // shows, and no setting is sent.
                    SettingsFragment.LOG.warn("User tried to change transcriptions but could not")
                    (fragment.findViewCached(R.id.transcriptionsView) as CheckboxSettingsView).setChecked(!(fragment.findViewCached(R.id.transcriptionsView) as CheckboxSettingsView).isChecked)
                }
            }
            6 -> {
                SettingsFragment.LOG.logUser("IM address clicked")

                val imAddress = AccountTypes.getString("im_address", "")
                // An empty stored IM address sends the user to the chat tab and finishes this
                // activity; otherwise the address becomes the message of an IMAccountDialog.
                if (imAddress.isEmpty()) {
                    TabNavigator.showTab((host as SettingsFragment).requireActivity(), Tab.CHAT, 0)
                    (host as SettingsFragment).requireActivity().finish()
                } else {
                    val frag = IMAccountDialog()
                    val arguments = Bundle()
                    arguments.putString("message", imAddress)
                    frag.setArguments(arguments)
                    frag.show((host as SettingsFragment).requireActivity().supportFragmentManager, "IMAccountDialog")
                }
            }
            7 -> {
                val fragment = host as SettingsFragment
                SettingsFragment.LOG.logUser("Clicked to view Contacts to Display")

                // The intent is built from parentActivity but started by the fragment.
                val activity = fragment.parentActivity

                val intent = Intent(activity, ContactsSettingsActivity::class.java)
                fragment.startActivity(intent)
            }
            8 -> {
                val fragment = host as SettingsFragment
                SettingsFragment.LOG.logUser("Clicked on notify me when view")

                val notifyWhen = fragment.notifyWhen!!
                // Transcription-based choices are offered only when transcriptions are both
                // available and shown. The dialog receives the current choice as its enum ordinal
                // and gets the fragment as its listener.
                var enableNotificationType = fragment.transcriptionsAvailable
                enableNotificationType = enableNotificationType and (fragment.showStt)

                val frag = NotifyWhenDialog()
                val arguments = Bundle(2)
                arguments.putBoolean("showTranscriptions", enableNotificationType)
                arguments.putInt("notifyWhen", notifyWhen.ordinal)

                frag.setArguments(arguments)
                frag.listener = fragment
                frag.show(fragment.requireActivity().supportFragmentManager, "NotifyWhenDialog")
            }
            9 -> {
                val fragment = host as SettingsFragment
                SettingsFragment.LOG.logUser("Change password clicked")
                fragment.showChangePasswordDialog()
            }
            10 -> {
                val fragment = host as SettingsFragment
                // This is the only branch that logs nothing before it acts.
                fragment.chooseImRingtone()
            }
            11 -> {
                val fragment = host as SettingsFragment
                SettingsFragment.LOG.logUser("Clicked on security email view")
                fragment.showChangeSecurityEmailDialog()
            }
            12 -> {
                val fragment = host as SettingsFragment
                SettingsFragment.LOG.logUser("Selected send feedback")
                val activity = fragment.parentActivity
                val intent = Intent(activity, ReportAProblemActivity::class.java)
                // Of the screens started here, only this one also receives HandleBackPress.
                intent.putExtra("LaunchedFromSettings", true)
                intent.putExtra("HandleBackPress", true)
                fragment.startActivity(intent)
            }
            13 -> {
                val fragment = host as SettingsFragment
                SettingsFragment.LOG.logUser("Clicked on about view")
                val activity = fragment.parentActivity

                val intent = Intent(activity, AboutActivity::class.java)
                intent.putExtra("LaunchedFromSettings", true)
                fragment.startActivity(intent)
            }
            14 -> {
                val fragment = host as SettingsFragment
                SettingsFragment.LOG.logUser("Clicked on message ringtone view")
                // The picker starts from the current messages ringtone, limited to notification
                // sounds with the system default notification URI. Its result returns to the
                // fragment's onActivityResult under request code 33.
                val intent = fragment.ringtoneIntentBuilder.buildIntent(fragment.messagesRingtone, RingtoneManager.TYPE_NOTIFICATION, Settings.System.DEFAULT_NOTIFICATION_URI, true, R.string.settings_message_notification_sound)
                fragment.startActivityForResult(intent, 33)
            }
            15 -> {
                val fragment = host as SettingsFragment
                SettingsFragment.LOG.logUser("Clicked on tutorials")
                val activity = fragment.parentActivity
                val intent = Intent(activity, TutorialActivity::class.java)
                // Only IsAppInitialization, set false, goes with this intent, and
                // LaunchedFromSettings is not added.
                intent.putExtra("IsAppInitialization", false)
                fragment.startActivity(intent)
            }
            else -> throw NullPointerException()
        }
    }

}
