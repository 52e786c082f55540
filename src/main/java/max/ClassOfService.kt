/*
 * Turns the class-of-service JSON for a subscriber into per-feature permission flags and keeps
 * them in a stored CosOptions record between runs. On construction the record is read
 * synchronously through a DAO obtained from Koin and copied into the flags, so the getters answer
 * before any JSON arrives. processData scans the subscribed mashup names and parses the option
 * tokens of the first main mashup into an Options object. It combines those tokens with JSON
 * booleans, schedules or cancels an hourly SIM check, updates the password-policy values and
 * rebuilds rawCos from the flags. validate then decides whether the account may use the app, and
 * writeToDatabase persists the rebuilt record; nothing is saved until it is called.
 */
package max

import org.koin.core.component.KoinComponent

import android.content.ContentValues
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.cysadex.util.InvalidSimWorker
import java.util.concurrent.TimeUnit
import org.json.JSONException
import org.json.JSONObject

/**
 * siSubscriberBCM supplies the allowed flag that gates BCM in processData.
 * passwordExpirationHelper is refreshed there and, when MaxPasswordAge changes, recomputed. The
 * DAO, ImHelper, AccountLockHandler and MeetingsConfig are fetched from Koin only at the points
 * where they are used.
 */
class ClassOfService(
    parameters: CommandContext,
    val siSubscriberBCM: SubscriberBcmSettings,
    val passwordExpirationHelper: PasswordExpiryChecker
) : BaseSubscriber("ClassOfService", parameters), KoinComponent {
    companion object {
        val LOG = TaggedLogger(ClassOfService::class.java)
    }

    /**
     * Remains false until processData has run.
     */
    var validMashupSelected: Boolean = false
        get(): Boolean {
            return field
        }

    /**
     * Resolved from Koin once, under a lock, on first access. The next property forces that access
     * during construction, and writeToDatabase reuses the same DAO.
     */
    private val rawCosLazy by lazy(LazyThreadSafetyMode.SYNCHRONIZED, { getKoin().get<CosSettingsDao>() })
    /**
     * Read with a blocking call while the object is being built, so construction waits on the
     * database. It must stay below rawCosLazy because property initializers run top to bottom.
     * processData replaces it with a freshly built record.
     */
    var rawCos: CosOptions = rawCosLazy.blockingGet()

    /**
     * Used only when noPhoneService flips between runs, to request a contacts sync.
     */
    val bgContacts = ContactsSyncTrigger(context)

    var maxNumContacts: Int = 0
        get(): Int {
            return field
        }
    var maxVoicemailLength: Int = 0
        get(): Int {
            return field
        }
    var isVoicemailAllowed: Boolean = false
        get(): Boolean {
            return field
        }
    var isVoicemailExpiryAllowed: Boolean = false
        get(): Boolean {
            return field
        }
    var isCosCallLogEnabled: Boolean = false
        get(): Boolean {
            return field
        }
    var isClickToDialAllowed: Boolean = false
        get(): Boolean {
            return field
        }
    var isVideoCallAllowed: Boolean = false
        get(): Boolean {
            return field
        }
    var isSttAllowed: Boolean = false
        get(): Boolean {
            return field
        }
    var isEcmAllowed: Boolean = false
        get(): Boolean {
            return field
        }
    var isIcmAllowed: Boolean = false
        get(): Boolean {
            return field
        }
    var isIctAllowed: Boolean = false
        get(): Boolean {
            return field
        }
    var isContactsIntegrationAllowed: Boolean = false
        get(): Boolean {
            return field
        }
    var isVoipAllowed: Boolean = false
        get(): Boolean {
            return field
        }
    var isNativeVoiceAllowed: Boolean = false
        get(): Boolean {
            return field
        }
    var isBcmAllowed: Boolean = false
        get(): Boolean {
            return field
        }
    var isImAllowed: Boolean = false
        get(): Boolean {
            return field
        }
    var isGroupImAllowed: Boolean = false
        get(): Boolean {
            return field
        }
    var isSmsAllowed: Boolean = false
        get(): Boolean {
            return field
        }
    var isMeetingAllowed: Boolean = false
        get(): Boolean {
            return field
        }
    var isCallTransfer: Boolean = false
        get(): Boolean {
            return field
        }
    var isCallHold: Boolean = false
        get(): Boolean {
            return field
        }
    var isThreeWayCallingAllowed: Boolean = false
        get(): Boolean {
            return field
        }
    var isCallLogAllowed: Boolean = false
        get(): Boolean {
            return field
        }
    /**
     * init does not restore this, so it reads false until processData copies it from the
     * noPhoneService option. The previous value is kept separately in AccountTypes so that a
     * change can be detected.
     */
    var noPhoneService: Boolean = false
        get(): Boolean {
            return field
        }
    /**
     * These password and PIN limits are filled only by processData and are not part of the stored
     * record, so they read 0 until then.
     */
    var MaxPasswordAge: Int = 0
    var MaxPasswordLength: Int = 0
    var MinPasswordLength: Int = 0
    var MaxPINLength: Int = 0
    var MinPINLength: Int = 0
    var PINStrengthMaxRepetition = 0
    var PasswordStrengthMinLetters = 0
    var PasswordStrengthMinDigits = 0
    var PasswordStrengthMinSpecChars = 0

    /**
     * Until processData runs, the getters report the values last stored in the database.
     * maxVoicemailLength is not copied here and stays 0.
     */
    init {
        //Set new fields to match rawCos
        maxNumContacts = rawCos.maxNumContacts
        // Runs after every property initializer above, because Kotlin initializes in declaration
        // order. If this block were moved above the flag declarations, their false and 0 defaults
        // would overwrite the copied values.
        isVoicemailAllowed = rawCos.isVoicemailAllowed
        // Several flags are read from differently named CosOptions fields, for example
        // click-to-dial from isPhoneRemoteAllowed and the call-log flags from isContactsTabAllowed
        // and useNetworkCallHistory. The rebuild at the end of processData must pass each flag
        // back in the matching constructor position, or the next start reads it into the wrong
        // getter.
        isClickToDialAllowed = rawCos.isPhoneRemoteAllowed
        isBcmAllowed = rawCos.isBCMAllowed
        isContactsIntegrationAllowed = rawCos.isContactsIntegrationAllowed
        isVideoCallAllowed = rawCos.isVideoCallAllowed
        isIctAllowed = rawCos.isCallJumpAllowed
        isGroupImAllowed = rawCos.isGroupIMAllowed
        isImAllowed = rawCos.isIMAllowed
        isSmsAllowed = rawCos.isIntegratedSmsAllowed
        isCallTransfer = rawCos.isAttendedCallTransferAllowed
        isCallHold = rawCos.isCallHoldAllowed
        isThreeWayCallingAllowed = rawCos.isThreeWayCallingAllowed
        isMeetingAllowed = rawCos.isMeetingAllowed
        isNativeVoiceAllowed = rawCos.isNativeVoiceAllowed
        isEcmAllowed = rawCos.isECMAllowed
        isIcmAllowed = rawCos.isICMAllowed
        isSttAllowed = rawCos.isVoicemailTranscriptionAllowed
        isCosCallLogEnabled = rawCos.isContactsTabAllowed
        isCallLogAllowed = rawCos.useNetworkCallHistory
        isVoicemailExpiryAllowed = rawCos.isTrashAllowed
        isVoipAllowed = rawCos.isVoipAllowed

        LOG.info("Read RawCos from database: " + rawCos)
    }

    /**
     * Must run before validate and writeToDatabase, because both read the flags and rawCos that it
     * produces. Other lookups use opt* with defaults, so missing keys give false, an empty string
     * or the stated number. Only getJSONArray on SubscribedMashups throws JSONException, when that
     * key is absent or is not an array.
     */
    @Throws(JSONException::class)
    override fun processData(data: JSONObject, serverOptions: JSONObject?, refresh: Boolean) {
        // Collects at most one main mashup. For the meeting and SimCheck entries, a later match
        // overwrites an earlier one, so the last of each is kept.
        val selectedMashups = MashupSelection()

        val subscribedMashups = data.getJSONArray("SubscribedMashups")
        // An empty array gives the range 0..-1, so the loop body never runs and every field of the
        // selection stays null.
        for (index in 0..(subscribedMashups.length() - 1)) {
            // All whitespace is removed first, so 'Name [ Vid + IM ]' becomes 'Name[Vid+IM]'
            // before any comparison or parsing.
            var mashup =subscribedMashups.getString(index).replace("\\s".toRegex(), "")

            var foundMashup: String? = null
            // mashupWord is the text before the first '[' and is set only for names of the form
            // word[...]. For example, 'SimCheck[A+B]' gives 'SimCheck', while a plain name leaves
            // it null, so the option-form checks below fail for it.
            val mashupWord: String?
            if(mashup.contains("[") && mashup.endsWith("]")){
                mashupWord = mashup.split("\\[".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
            }else{
                mashupWord = null
            }

            // The main mashup may appear bare or with a bracketed option list. Both forms are kept
            // whole in foundMashup so the list can be parsed after the loop.
            if ("Accession".equals(mashup, ignoreCase = true) || "AccessionMobile".equals(mashup, ignoreCase = true)) {
                LOG.info("Found simple mashup " +mashup)
                foundMashup = mashup
            } else if ("Accession".equals(mashupWord, ignoreCase = true) || "AccessionMobile".equals(mashupWord, ignoreCase = true)) {
                LOG.info("Found mashup with options " + mashup)
                foundMashup = mashup
            }

            // The meeting mashup counts in either form, and a later matching entry replaces an
            // earlier one.
            if ("AccessionMeeting".equals(mashup, ignoreCase = true) || "AccessionMeeting".equals(mashupWord, ignoreCase = true)) {
                LOG.info("Found AccessionMeeting mashup " + mashup)
                selectedMashups.accessionMeeting = mashup
            }

            // SimCheck counts only in its bracketed form, because the MCC/MNC list is later cut
            // from between the brackets.
            if ("SimCheck".equals(mashupWord, ignoreCase = true)) {
                LOG.info("Found SimCheck mashup " + mashup)
                selectedMashups.simCheck = mashup
            }

            // The first main mashup wins and later ones are logged and ignored, so array order
            // decides which options apply.
            if (foundMashup != null) {
                if (selectedMashups.accession == null) {
                    selectedMashups.accession = foundMashup
                } else {
                    LOG.warn("Multiple Accession mashups, ignoring " +foundMashup)
                }
            }
        }
        // Stored as the three values joined by commas, with 'null' for each absent one. For
        // example, a main mashup with no SimCheck and no meeting gives 'Name[Vid],null,null'.
        AccountTypes.putString("subscribed mashups", selectedMashups.toString())

        // Set here for both branches below. validate uses it for the meeting-only path.
        isMeetingAllowed = selectedMashups.accessionMeeting != null
        // Set true before the main-mashup check. Only the SIM check further down can turn it
        // false, and the branch with no main mashup leaves it true.
        validMashupSelected = true
        noPhoneService = false
        // True only when a meeting mashup is present without any main mashup.
        val standaloneAccessionMeeting = (selectedMashups.accession == null
                && isMeetingAllowed)
        AccountTypes.putBoolean("standalone accession meeting", standaloneAccessionMeeting)

        // Starts with every flag false. Tokens in the bracket list switch flags on; a main mashup
        // without a list gets a fixed default set instead.
        var selectedOptions = Options()
        if (selectedMashups.accession != null) {


            val str = selectedMashups.accession!!.trim { it <= ' ' }
                if (str.contains("[") && str.endsWith("]")) {
                    // Takes the text between the first '[' and the final character, so
                    // 'Name[Vid+IM+GroupIM]' yields 'Vid+IM+GroupIM'. Splitting on the literal '+'
                    // gives three tokens. Trailing empty tokens are dropped, but an empty token
                    // from '++' in the middle remains and reaches the warning branch.
                    val s = str.substring(str.indexOf('[') + 1, str.length - 1)
                    val array =
                        s!!.split("+").dropLastWhile { it.isEmpty() }.toTypedArray()
                    for (option in array) {
                        // A branch fires only if its flag is still false and the token equals the
                        // code, ignoring case. So the first occurrence sets a flag, and a repeat
                        // such as 'IM+im' falls through to the warning. Unknown tokens are only
                        // logged.
                        when {
                            !selectedOptions.allowsVideoCall && selectedOptions.matchesOption(
                                "Vid",
                                option
                            ) -> selectedOptions.allowsVideoCall = true
                            !selectedOptions.allowsCallJump && selectedOptions.matchesOption(
                                "CJ",
                                option
                            ) -> selectedOptions.allowsCallJump = true
                            !selectedOptions.allowsContactsIntegration && selectedOptions.matchesOption(
                                "CI",
                                option
                            ) -> selectedOptions.allowsContactsIntegration = true
                            !selectedOptions.allowsPhoneRemote && selectedOptions.matchesOption(
                                "CTD",
                                option
                            ) -> selectedOptions.allowsPhoneRemote = true
                            !selectedOptions.allowsECM && selectedOptions.matchesOption(
                                "ECM",
                                option
                            ) -> selectedOptions.allowsECM = true
                            !selectedOptions.allowsVoicemail && selectedOptions.matchesOption(
                                "VVM",
                                option
                            ) -> selectedOptions.allowsVoicemail = true

                            !selectedOptions.allowsIM && selectedOptions.matchesOption(
                                "IM",
                                option
                            ) -> selectedOptions.allowsIM = true
                            !selectedOptions.allowsGroupIM && selectedOptions.matchesOption(
                                "GroupIM",
                                option
                            ) -> selectedOptions.allowsGroupIM = true
                            !selectedOptions.allowsSms && selectedOptions.matchesOption(
                                "SMS",
                                option
                            ) -> selectedOptions.allowsSms = true
                            !selectedOptions.useLocalCallHistory && selectedOptions.matchesOption(
                                "LCH",
                                option
                            ) -> selectedOptions.useLocalCallHistory = true
                            !selectedOptions.allowsCallHold && selectedOptions.matchesOption(
                                "CH",
                                option
                            ) -> selectedOptions.allowsCallHold = true
                            !selectedOptions.allowsCallTransfer && selectedOptions.matchesOption(
                                "CT",
                                option
                            ) -> selectedOptions.allowsCallTransfer = true
                            !selectedOptions.allowsThreeWayCalling && selectedOptions.matchesOption(
                                "TWC",
                                option!!
                            ) -> selectedOptions.allowsThreeWayCalling = true
                            // noVOIP and noPhoneService switch capabilities off rather than on.
                            // Their effect is applied in the assignments after the SIM check.
                            !selectedOptions.noVoip && selectedOptions.matchesOption(
                                "noVOIP",
                                option!!
                            ) -> selectedOptions.noVoip = true
                            !selectedOptions.nativeVoice && selectedOptions.matchesOption(
                                "NativeVoice",
                                option!!
                            ) -> selectedOptions.nativeVoice = true
                            !selectedOptions.noPhoneService && selectedOptions.matchesOption(
                                "noPhoneService",
                                option!!
                            ) -> selectedOptions.noPhoneService = true
                            else -> LOG.warn("Unknown or repeated option '" + option + "'")
                        }
                    }

                    // Runs after the whole list has been read, so token order does not matter.
                    // 'GroupIM+SMS' without IM ends with both false, while 'SMS+IM' keeps SMS.
                    if (selectedOptions.allowsGroupIM && !selectedOptions.allowsIM) {
                        LOG.info("CoS allows GroupIM but not IM, forcing GroupIM to false")
                        selectedOptions.allowsGroupIM = false
                    }
                    if (selectedOptions.allowsSms && !selectedOptions.allowsIM) {
                        LOG.info("CoS allows SMS but not IM, forcing SMS to false")
                        selectedOptions.allowsSms = false
                    }
                } else {
                    // A main mashup without brackets gets this fixed set. IM, GroupIM, SMS, LCH,
                    // NativeVoice, noVOIP and noPhoneService stay false, which leaves VoIP on.
                    selectedOptions.allowsVideoCall = true
                    selectedOptions.allowsCallJump = true
                    selectedOptions.allowsContactsIntegration = true
                    selectedOptions.allowsPhoneRemote = true
                    selectedOptions.allowsECM = true
                    selectedOptions.allowsVoicemail = true
                    selectedOptions.allowsCallHold = true
                    selectedOptions.allowsThreeWayCalling = true
                    selectedOptions.allowsCallTransfer = true
                }
                // The SIM check applies only when a main mashup exists. A SimCheck entry without
                // one is recorded in the selection but never evaluated.
                val telephonyMccMnc = selectedMashups.simCheck
                var valid = true
                if (telephonyMccMnc != null) {
                    val list = ArrayList<String>()
                    // The stored name ends in ']' because it matched in bracketed form, so this
                    // cut is between the brackets. For example, 'SimCheck[A+B]' gives 'A+B', which
                    // is saved as is and split on the literal '+' into [A, B] for MccMncChecker.
                    val options = telephonyMccMnc.substring(telephonyMccMnc.indexOf('[') + 1, telephonyMccMnc.length - 1)
                    list.addAll(listOf(*options!!.split("[+]".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()))
                    AccountTypes.putString("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.MccMncValues", options)

                    valid = MccMncChecker.matches(context, list)
                    if (valid) {
                        // While logged in, the SIM is checked again on a timer (InvalidSimWorker).
                        WorkManager.getInstance(context).enqueueUniquePeriodicWork("SimCheck", ExistingPeriodicWorkPolicy.KEEP,
                            PeriodicWorkRequest.Builder(InvalidSimWorker::class.java, 1, TimeUnit.HOURS).build())
                    }
                } else {
                    // Without a SimCheck mashup, the stored list is removed and the periodic check
                    // is cancelled, so a SIM check from an earlier run does not persist.
                    AccountTypes.remove("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.MccMncValues")
                    WorkManager.getInstance(context).cancelUniqueWork("SimCheck")
                }

                // A failed SIM match marks the selection invalid, but the capability flags below
                // are still computed and stored.
                validMashupSelected = valid

                // optBoolean returns false for a missing key, so each JSON flag must be present
                // and true.
                isVoicemailAllowed = (data.optBoolean("MessagingAllowed")
                        && selectedOptions.allowsVoicemail
                        && !selectedOptions.noPhoneService)

                // Needs both JSON click-to-dial flags and the CTD token. noPhoneService vetoes it
                // even when CTD was given, which the next log records.
                isClickToDialAllowed = (data.optBoolean("ClickToDialAllowed")
                        && data.optBoolean("ClickToDialRemoteAllowed")
                        && selectedOptions.allowsPhoneRemote
                        && !selectedOptions.noPhoneService)
                if (selectedOptions.allowsPhoneRemote && selectedOptions.noPhoneService) {
                    LOG.info("COS noPhoneService received with CTD. Disabling CTD.")
                }

                // optString gives an empty string for a missing key, which matches neither 'ecm'
                // nor 'icm', so both flags below stay false.
                val serviceLevel = data.optString("IchServiceLevel")

                isEcmAllowed = (data.optBoolean("IchAvailable")
                        && "ecm".equals(serviceLevel, ignoreCase = true)
                        && selectedOptions.allowsECM
                        && !selectedOptions.noPhoneService)

                // ICM is gated by the same ECM token and holds only when ECM does not. For
                // example, IchAvailable true, level 'ICM' and the ECM token give ECM false, ICM
                // true and BCM false.
                isIcmAllowed = (!isEcmAllowed
                        && data.optBoolean("IchAvailable")
                        && "icm".equals(serviceLevel, ignoreCase = true)
                        && selectedOptions.allowsECM
                        && !selectedOptions.noPhoneService)

                // BCM is the fallback when neither ECM nor ICM applies, and it also needs the
                // subscriber BCM setting.
                isBcmAllowed = (!isEcmAllowed
                        && !isIcmAllowed
                        && siSubscriberBCM.allowed
                        && !selectedOptions.noPhoneService)

                isContactsIntegrationAllowed = selectedOptions.allowsContactsIntegration

                isVideoCallAllowed = selectedOptions.allowsVideoCall

                // Call jump needs the JSON IctAllowed flag and the CJ token; noPhoneService does
                // not affect it.
                isIctAllowed = data.optBoolean("IctAllowed") && selectedOptions.allowsCallJump

                // IM and GroupIM ignore noPhoneService, while SMS just below is switched off by
                // it.
                isImAllowed = selectedOptions.allowsIM
                isGroupImAllowed =  selectedOptions.allowsGroupIM

                isSmsAllowed = (selectedOptions.allowsSms && !selectedOptions.noPhoneService)
                if (selectedOptions.allowsSms && selectedOptions.noPhoneService) {
                    LOG.info("COS noPhoneService received with SMS. Disabling SMS.")
                }
                // Compares the token results, with SMS taken before the noPhoneService veto,
                // against the values the helper last stored. The helper is asked to rewrite only
                // when one of the three differs.
                val im = getKoin().get<ImHelper>()
                if (selectedOptions.allowsIM != im.isImAllowedSharedPrefs
                        || selectedOptions.allowsGroupIM != im.isGroupImAllowedSharedPrefs
                        || selectedOptions.allowsSms != im.isSmsAllowedSharedPrefs) {
                    LOG.info("IM support may have changed")
                    im.writeSharedPrefsForIm()
                }

                // Network call history needs the JSON flag and is turned off by the LCH token or
                // by noPhoneService. The summary log then reports local history when LCH was
                // given.
                isCallLogAllowed = (data.optBoolean("CallLogEnabled")
                                   && !selectedOptions.useLocalCallHistory
                                   && !selectedOptions.noPhoneService)

                if (selectedOptions.useLocalCallHistory && selectedOptions.noPhoneService) {
                    LOG.info("COS noPhoneService received with LCH. Disabling LCH.")
                }

                // Transfer, hold and three-way calling come straight from the tokens or the
                // default set and are not affected by noPhoneService.
                isCallTransfer = selectedOptions.allowsCallTransfer

                isCallHold = selectedOptions.allowsCallHold

                isThreeWayCallingAllowed = selectedOptions.allowsThreeWayCalling

                // VoIP stays on unless noVOIP or noPhoneService was given.
                isVoipAllowed = (!selectedOptions.noVoip && !selectedOptions.noPhoneService)

                if (!selectedOptions.noVoip && selectedOptions.noPhoneService) {
                    LOG.info("COS noPhoneService received but not NoVoIP. Disabling VoIP.")
                }

                isNativeVoiceAllowed = (selectedOptions.nativeVoice
                        && !selectedOptions.noPhoneService)

                if (selectedOptions.nativeVoice && selectedOptions.noPhoneService) {
                    LOG.info("COS noPhoneService received with NativeVoice. Disabling NativeVoice.")
                }

                // Any main mashup sets this, and it is one of the capabilities validate accepts,
                // so a found main mashup passes validate when validate is called after this.
                isCosCallLogEnabled = true

                noPhoneService = selectedOptions.noPhoneService
                // The previous value must be read before the write below; otherwise the comparison
                // could never see a change. A flip in either direction requests a contacts sync.
                val previousNoPhoneService = AccountTypes.getBoolean("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.NoPhoneService", false)
                if (previousNoPhoneService != noPhoneService) {
                    bgContacts.requestSync(false)
                    if (noPhoneService) {
                        LOG.info("COS noPhoneService received. BG Contacts phone numbers will be deleted.")
                    }
                }
                AccountTypes.putBoolean("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.NoPhoneService", noPhoneService)


        } else {
            // Every capability flag is cleared. isMeetingAllowed, validMashupSelected and
            // noPhoneService keep the values set before the branch, and the SIM check job and
            // stored list are left untouched.
            LOG.info("Not found relevant mashup")
            isIctAllowed = false
            isContactsIntegrationAllowed = false
            isCosCallLogEnabled = false
            isEcmAllowed = false
            isIcmAllowed = false
            isBcmAllowed = false
            isCallLogAllowed = false
            isClickToDialAllowed = false
            isVideoCallAllowed = false
            isVoicemailAllowed = false
            isVoipAllowed = false
            isImAllowed = false
            isGroupImAllowed = false
            isSmsAllowed = false
            isCallHold = false
            isCallTransfer = false
            isThreeWayCallingAllowed = false
            isNativeVoiceAllowed = false
            selectedOptions = Options()
        }

        // Defaults to true, so a missing key allows caching. The value is only passed into rawCos
        // and the log.
        val isVoicemailStaticCacheExpiryAllowed = data.optBoolean("VvmAllowCache", true)

        // Read in both branches, with 1000 used when the key is missing.
        maxNumContacts = data.optInt("MaxNumContacts", 1000)

        val sttProfile = data.optString("SttProfileName")
        // optString returns an empty string for a missing key, so transcription is allowed only
        // when a profile name is given.
        isSttAllowed = !sttProfile.isNullOrEmpty()
        // Defaults to 60 when absent. This is the only place the value is set, since init leaves
        // it at 0.
        maxVoicemailLength = data.optInt("MaxMSGLength", 60)

        // Any non-zero trash expiry time enables expiry; a missing key counts as 0.
        isVoicemailExpiryAllowed = data.optInt("TrashReadExpiryTime", 0) != 0

        //Reading the Max/Min Password and PIN length if present in the data else applying default values
        MaxPasswordLength = data.optInt("MaxPasswordLength", 20)
        MinPasswordLength = data.optInt("MinPasswordLength", 1)
        MaxPINLength = data.optInt("MaxPINLength", 20)
        MinPINLength = data.optInt("MinPINLength", 1)
        // Defaults to 0 when absent, and the comparison further down treats a change to 0 like any
        // other change.
        MaxPasswordAge = data.optInt("MaxPasswordAge", 0)

        // Create password expired notification channel
        if (AppSettings.isEnabled() && (data.opt("MaxPasswordLength") != null || data.opt("MinPasswordLength") != null)) {
            // Reached only when AppSettings is enabled and the JSON contains at least one of the
            // two length keys; opt returns null for a missing key.
            AppSettings.LOG.info("Create Password Expired Notification Channel")
            AppSettings.channelSetup.createPasswordExpiredChannel(context)
        }

        //Reading the Pin Strength Scale if present in the data else applying default value 0
        PINStrengthMaxRepetition = data.optInt("PINStrengthMaxRepetition")

        //Reading the Password Strength Scale if present in the data else applying default values for each  0
        PasswordStrengthMinLetters = data.optInt("PasswordStrengthMinLetters", 0)
        PasswordStrengthMinDigits = data.optInt("PasswordStrengthMinDigits", 0)
        PasswordStrengthMinSpecChars = data.optInt("PasswordStrengthMinSpecChars", 0)

        // Calculate the number of days the password will expire
        val expiryHelper = passwordExpirationHelper
        val maxPasswordAge = MaxPasswordAge
        // The first refresh brings the stored settings up to date so the age can be compared. On a
        // change, the new age is saved and the expiry is refreshed again so daysLeft and
        // expiryText reflect it. All of this, including the account lock, happens only when
        // MaxPasswordAge changed.
        expiryHelper.refreshDaysLeft()
        // For example, a stored age of 90 and JSON without MaxPasswordAge gives 0 here, so 0 is
        // saved and the expiry is recomputed.
        if (expiryHelper.passwordRepository.getPasswordMaxAge() != maxPasswordAge) {
            val expiryLog = PasswordExpiryChecker.LOG
            expiryLog.info("Password expiry values have changed: MaxPasswordAge: " + maxPasswordAge)
            expiryHelper.passwordRepository.putInt("PREFERENCE_MAX_AGE", maxPasswordAge)
            expiryHelper.refreshDaysLeft()
            // Int.MAX_VALUE from the helper is read as expiry being switched off. Any other value
            // is logged as days left together with the expiry text.
            if (expiryHelper.daysLeft == Int.MAX_VALUE) {
                expiryLog.info("Password expiry not enabled in Class Of Service")
            } else {
                expiryLog.info("Account password will expire in " + expiryHelper.daysLeft + " days. "
                        + "Expiry date: " + expiryHelper.expiryText)
            }
            expiryLog.info("Has password expired: " + expiryHelper.expired)
            // The account is locked only when the recomputed state is expired. notifyExpired below
            // runs on every MaxPasswordAge change, expired or not.
            if (expiryHelper.expired) {
                getKoin().get<AccountLockHandler>()
                        .lockAccount("Password expired. User prevented from accessing their account")
            }
            expiryHelper.notifyExpired()
        }

        // Built in memory only; writeToDatabase must be called to persist it. The arguments are
        // positional, so their order must match the CosOptions constructor and the field reads in
        // init.
        rawCos = CosOptions(
                isVoicemailAllowed,
                isSttAllowed,
                isVoicemailStaticCacheExpiryAllowed,
                isVoicemailExpiryAllowed,
                false, // isVoicemailFaxForwardedAllowed
                isBcmAllowed,
                isEcmAllowed,
                isIcmAllowed,
                isClickToDialAllowed,
                isCosCallLogEnabled,
                isContactsIntegrationAllowed,
                isVoipAllowed,
                isNativeVoiceAllowed,
                isVideoCallAllowed,
                isCallLogAllowed,
                isImAllowed,
                isGroupImAllowed,
                isSmsAllowed,
                isIctAllowed,
                rawCos.isPushToCellAllowed, // kept from the stored value
                isCallTransfer,
                isCallHold,
                isThreeWayCallingAllowed,
                isMeetingAllowed,
                rawCos.supportOver10kLines, // kept from the stored value
                maxNumContacts,
                maxVoicemailLength,
                rawCos.externalLineCode)

        // Network history takes precedence in the summary; local is shown only when the network
        // flag is off and the LCH token was given.
        val callHistory = if (isCallLogAllowed) {
            " CallHistory(Network)"
        } else if (selectedOptions.useLocalCallHistory) {
            " CallHistory(Local)"
        } else {
            ""
        }
        // Summary log only. The fax entry is read from the record just rebuilt above.
        LOG.info("COS allows:"
                + optionalText(isBcmAllowed, " BCM")
                + callHistory
                + optionalText(isCallHold, " CallHold")
                + optionalText(isIctAllowed, " CallJump")
                + optionalText(isCallTransfer, " CallTransfer")
                + optionalText(isClickToDialAllowed, " CTD")
                + optionalText(isContactsIntegrationAllowed, " CP-Contacts")
                + optionalText(isEcmAllowed, " ECM")
                + optionalText(isGroupImAllowed, " GroupIM")
                + optionalText(isIcmAllowed, " ICM")
                + optionalText(isImAllowed, " IM")
                + optionalText(isMeetingAllowed, " Meeting")
                + optionalText(isNativeVoiceAllowed, " NativeVoice")
                + optionalText(noPhoneService, " NoPhoneService")
                + optionalText(isSmsAllowed, " SMS")
                + optionalText(isThreeWayCallingAllowed, " ThreeWayCalling")
                + optionalText(isVideoCallAllowed, " Video")
                + optionalText(isVoipAllowed, " VoIP")
                + optionalText(isVoicemailAllowed, " VM")
                + optionalText(isVoicemailStaticCacheExpiryAllowed, " VM-caching")
                + optionalText(rawCos.isFaxesAllowed, " VM-faxes")
                + optionalText(isSttAllowed, " VM-transcription")
                + optionalText(isVoicemailExpiryAllowed, " VM-trash")
                + " MaxContacts=" + maxNumContacts)
    }

    /**
     * Passes if any of the seven listed capabilities is on. IM, SMS, VoIP, video and similar flags
     * alone do not count.
     */
    @Throws(ServiceInstanceException::class)
    override fun validate() {
        val anyCapabilityAllowed = isVoicemailAllowed ||
                isClickToDialAllowed ||
                isCosCallLogEnabled ||
                isEcmAllowed ||
                isIcmAllowed ||
                isBcmAllowed ||
                isContactsIntegrationAllowed

        // Meetings alone allow the app: the account gets the meetings-only home
        if (!anyCapabilityAllowed && isMeetingAllowed) {
            getKoin().get<MeetingsConfig>()
            LOG.info("Validated COS data - app is allowed for meetings only")
            return
        }

        // Throws when none of the capabilities is on and there is no meeting mashup, so the caller
        // sees the user as not allowed.
        if (!anyCapabilityAllowed) {
            LOG.error("User not allowed to use app")
            throw ServiceInstanceException()
        }

        LOG.info("Validated COS data - app is allowed")
    }

    /**
     * Saves the current rawCos through the DAO with a blocking call, so the caller's thread waits.
     * Calling it before processData writes back the record read at construction.
     */
    fun writeToDatabase(values: ContentValues) {
        LOG.info("Write RawCos into database: " + rawCos)

        // Write to the database with Dao.
        rawCosLazy.saveBlocking(rawCos)
    }

    /**
     * Builds the summary log piece by piece. Each text starts with a space, so optionalText(true,
     * ' VM') appends ' VM' and false appends nothing.
     */
    fun optionalText(option: Boolean, text: String): String {
        return if (option) {
            text
        } else {
            ""
        }
    }

    /**
     * A parsed selection of mashups that we are interested in.
     *
     *
     * If the field isn't set, the selected mashup is null.
     */
    class MashupSelection {

        /**
         * Standard Accession Mobile mashup.
         */
        var accession: String? = null

        /**
         * Accession SIM check mashup.
         */
        var simCheck: String? = null

        /**
         * Meeting capability mashup.
         */
        var accessionMeeting: String? = null

        /**
         * Joins the three values in a fixed order with commas. Nulls appear as 'null', so an empty
         * selection prints 'null,null,null'.
         */
        override fun toString(): String {
            return listOf(accession, simCheck, accessionMeeting).joinToString(",")
        }

        /**
         * Two selections are equal when all three strings match, including both sides being null.
         */
        override fun equals(other: Any?): Boolean {
            return other is MashupSelection
                    && this.accession == other.accession
                    && this.simCheck == other.simCheck
                    && this.accessionMeeting == other.accessionMeeting
        }

        /**
         * Combines the same three fields that equals compares, so equal selections hash alike.
         * Nulls count as 0, giving 0 for an empty selection.
         */
        override fun hashCode(): Int {
            var result = accession?.hashCode() ?: 0
            result = 31 * result + (simCheck?.hashCode() ?: 0)
            result = 31 * result + (accessionMeeting?.hashCode() ?: 0)
            return result
        }
    }

    /**
     * Individual properties within an Accession mashup with options.
     */
    class Options {
        /**
         * All flags start false. noVoip and noPhoneService are negative flags: setting them
         * removes capabilities in processData.
         */
        var allowsVideoCall: Boolean = false
        var allowsCallJump: Boolean = false
        var allowsContactsIntegration: Boolean = false
        var allowsPhoneRemote: Boolean = false
        var allowsECM: Boolean = false
        var allowsVoicemail: Boolean = false
        var allowsIM: Boolean = false
        var allowsGroupIM: Boolean = false
        var allowsSms: Boolean = false
        var useLocalCallHistory: Boolean = false
        var allowsCallHold: Boolean = false
        var allowsThreeWayCalling: Boolean = false
        var allowsCallTransfer: Boolean = false
        var noVoip: Boolean = false
        var nativeVoice: Boolean = false
        var noPhoneService: Boolean = false

        /**
         * Checks whether the given XML mashup option string matches the given expected value.
         */
        fun matchesOption(optionName: String, expectedOptionName: String): Boolean {
            // Compares the two whole strings ignoring case, with no trimming or prefix matching.
            // processData passes the literal code first and the parsed token second.
            return optionName.equals(expectedOptionName, ignoreCase = true)
        }

        /**
         * Compares all sixteen flags, so two Options are equal only when every token outcome
         * matches.
         */
        override fun equals(other: Any?): Boolean =
                other is Options &&
                this.allowsVideoCall == other.allowsVideoCall &&
                this.allowsCallJump == other.allowsCallJump &&
                this.allowsContactsIntegration == other.allowsContactsIntegration &&
                this.allowsPhoneRemote == other.allowsPhoneRemote &&
                this.allowsECM == other.allowsECM &&
                this.allowsVoicemail == other.allowsVoicemail &&
                this.allowsIM == other.allowsIM &&
                this.allowsGroupIM == other.allowsGroupIM &&
                this.allowsSms == other.allowsSms &&
                this.allowsCallHold == other.allowsCallHold &&
                this.allowsCallTransfer == other.allowsCallTransfer &&
                this.allowsThreeWayCalling == other.allowsThreeWayCalling &&
                this.noVoip == other.noVoip &&
                this.nativeVoice == other.nativeVoice &&
                this.noPhoneService == other.noPhoneService &&
                this.useLocalCallHistory == other.useLocalCallHistory

        /**
         * Folds the first fifteen flags, each step adding the flag as 0 or 1 and multiplying by
         * 31, then adds useLocalCallHistory. All false gives 0, and only useLocalCallHistory true
         * gives 1. Int overflow wraps silently, and equal Options still hash alike because the
         * same fields are used.
         */
        override fun hashCode() =
                listOf(allowsVideoCall,
                       allowsCallJump,
                       allowsContactsIntegration,
                       allowsPhoneRemote,
                       allowsECM,
                       allowsVoicemail,
                       allowsIM,
                       allowsGroupIM,
                       allowsSms,
                       allowsCallHold,
                       allowsCallTransfer,
                       allowsThreeWayCalling,
                       noVoip,
                       nativeVoice,
                       noPhoneService)
                .fold(0) { hash, b -> (hash + (if (b) 1 else 0)) * 31 } + (if (useLocalCallHistory) 1 else 0)

        /**
         * Prints every flag by name in declaration order, with useLocalCallHistory last.
         */
        override fun toString() = "Options(" +
                "allowsVideoCall=" + allowsVideoCall +
                ", allowsCallJump=" + allowsCallJump +
                ", allowsContactsIntegration=" + allowsContactsIntegration +
                ", allowsPhoneRemote=" + allowsPhoneRemote +
                ", allowsECM=" + allowsECM +
                ", allowsVoicemail=" + allowsVoicemail +
                ", allowsIM=" + allowsIM +
                ", allowsGroupIM=" + allowsGroupIM +
                ", allowsSms=" + allowsSms +
                ", allowsCallHold=" + allowsCallHold +
                ", allowsCallTransfer=" + allowsCallTransfer +
                ", allowsThreeWayCalling=" + allowsThreeWayCalling +
                ", noVoip=" + noVoip +
                ", nativeVoice=" + nativeVoice +
                ", noPhoneService=" + noPhoneService +
                ", useLocalCallHistory=" +useLocalCallHistory+ ")"
    }

}
