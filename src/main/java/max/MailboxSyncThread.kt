/*
 * Runs one mailbox's synchronisation loop on its own thread. The constructor builds the server
 * indication commands, registers them as service instances, groups them into per-stage lists and
 * wraps everything in a WorkItemSet. run() sleeps on a shared lock until work flags arrive through
 * pendingWorkFlags and the SyncState delay has passed. It then hands the merged flags to
 * performWork, which passes them through every work item in a fixed order. Exceptions from that
 * pass become SyncState failures, retries or a thread exit, and kill() stops the loop by clearing
 * running under the same lock. Only the main thread holds a wake lock, listens for
 * class-of-service changes and adds the login and daily settings flags; a non-main thread that
 * finds the store logged out hands its flags back and requests a login.
 */
package max

import org.koin.core.Koin

import android.accounts.Account
import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.PowerManager
import android.provider.ContactsContract
import android.util.Log
import androidx.core.content.ContextCompat
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import org.json.JSONException
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject
import java.io.InterruptedIOException
import java.util.ArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Background thread for synchronising a mailbox on the server with the
 * on-device copy.
 */
class MailboxSyncThread (
    context: AppContext,
    mailbox: Mailbox,
    pat: String,
    val workRequestManager: WorkRequestManager,
    nameModifier: String,
    val isMainThread: Boolean,
    pendingWorkFlags: Long
) : MailboxThread(context, mailbox, "MailboxSyncThread$nameModifier", isMainThread), KoinComponent {

    /**
     * The server indications and commands used by this thread.
     */
    data class SI (
        val markAsRead: MarkAsReadCommand,
        val markAsUnread: MarkAsUnreadCommand,
        val toDelete: DeleteCommand,
        val toUndelete: UndeleteCommand,
        val toPermanentDelete: PermanentDeleteCommand,
        val sendTranscriptionSettings: SendTranscriptionSettings,
        val sendNewPasswordOrEmailAddress: SendNewPasswordOrEmailAddress,
        val sendMsphSubscriberBaseInformation: SendMsphSubscriberBaseInformation,
        val sendSubscriberBaseInformation: SendSubscriberBaseInformation,
        val contactGroups: ContactGroups,
        val icm: IcmSubscriber,
        val sendICM: SendIcmCommand,
        val subscriberDoNotDisturb: SubscriberDoNotDisturbCommand,
        val subscriberFMFM: SubscriberFmfmCommand,
        val subscriberFMFMRules: SubscriberRules,
        val subscriberUncondCallForw: SubscriberUncondCallForwCommand,
        val subscriberSCANumbers: SubscriberScaNumbers,
        val sendSubscriberDoNotDisturb: SendSubscriberDoNotDisturbCommand,
        val sendSubscriberFMFM: SendSubscriberFmfmCommand,
        val sendSubscriberUCF: SendSubscriberUcfCommand,
        val subscriberBaseInformation: PasswordStatusSubscriber,
        val getTranscriptionSettings: SubscriberTranscriptionSettings,
        val subscriberCapabilities: SubscriberCapabilitiesParser,
        val quotaInfo: QuotaInfoCommand,
        val subscriberCollaborationMeeting: SubscriberCollaborationMeetingCommand,
        val sendZoomSignUp: SendZoomSignUpCommand,
        val sendMsphSubscriberCollaborationAvatar: AvatarUploadItem,
        val accountSettings: AccountSettingsCommand,
        val inboxMessages: InboxMessagesCommand,
        val deletedMessages: DeletedMessagesCommand,
        val getContacts: GetContactsCommand,
        val onSwitchBgContacts: BusinessGroupChildrenListSubscriber,
        val offSwitchBgContacts: OffSwitchBgContactsCommand,
        val callListAll: CallListSubscriber,
        val callListCfs: CallListSubscriber,
        val bgDialingPlan: BgDialingPlanCommand
    )

    /**
     * Created and registered only for the main thread (see cosReceiver). On a class-of-service
     * change it builds a new WorkItemSet that reuses every current work item but makes a fresh
     * GetCallListWorkItem, so that item reads isCallListEnabled() again.
     */
    inner class CosChangedReceiver : LocalReceiver("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.COS_CHANGED") {
        override fun onReceive(context: Context, intent: Intent) {
            logger.info("Intents.ACTION_COS_CHANGED")

            // Replace the call list work item so that it picks up the new settings.
            with (pendingItemSet) {
                // Arguments are positional, so their order must match WorkItemSet's constructor
                // exactly. The with block reads members of the old set while the whole set is
                // replaced in one assignment. performWork reads pendingItemSet on every pass, so
                // the next pass uses the new call list item.
                this@MailboxSyncThread.pendingItemSet = WorkItemSet (
                    login,
                    forceAuthentication,
                    sendMsgListCmds,
                    updateSettings,
                    getSession,
                    jumpCall,
                    makeCtdCall,
                    endCtdCall,
                    sendCmdsNoSync,
                    getCpContacts,
                    getOnSwitchBgContacts,
                    getOffSwitchBgContacts,
                    getICM,
                    getBCM,
                    sendICM,
                    sendBCM,
                    sendContacts,
                    getQuota,
                    syncInbox,
                    syncTrash,
                    getBodies,
                    changePassword,
                    changeSecurityEmail,
                    uploadCriticalErrorToSas,
                    scheduleMeeting,
                    updateZoomSettings,
                    createZoomAccount,
                    changeAvatar,
                    upliftExecute,
                    upliftPrepare,
                    callTransfer,
                    byodRegister,
                    byodPrepare,
                    monitorCTDCall,
                    cometRequest,
                    GetCallListWorkItem(
                        WorkItemParameters(
                            this@MailboxSyncThread.context, this@MailboxSyncThread,
                            mailboxName
                        ),
                    getSettings().isCallListEnabled()),
                    changeOutgoingCallerId
                )
            }
        }
    }

    /**
     * Tags log lines with nameModifier so several threads' output can be told apart. The JvmName
     * renames the generated getter, which would otherwise clash on the JVM with the explicit
     * getLogger() below.
     */
    @get:JvmName("loggerField") val logger = TaggedLogger(MailboxSyncThread::class.java, nameModifier)

    /**
     * Koin lookups that resolve on the first .value read; getCpAccount(), getSettings() and
     * networkState() return them, and each later read returns the same resolved object.
     */
    private val cpAccountLazy = inject<AccountConfig>()
    private val settingsLazy = inject<AccountSettings>()
    private val broadcastManagerLazy = inject<BroadcastSender>()
    private val networkStateLazy = inject<NetworkRepository>()
    /**
     * Used only by updateTheSettings, which refreshes identities through it when call history is
     * enabled.
     */
    private val syncTaskLazy = inject<AdditionalIdentitiesRepository>()
    /**
     * Counts unknownDataType errors on the global configuration indications. processMessage passes
     * every second error on and resets it to 0, and handleIndication resets it to 0 on a
     * successful global indication.
     */
    private var unknownDataTypeRetries: Int = 0
    /**
     * run() compares the clock against this value plus one day. At 0 the threshold is 86,400,000
     * ms, far below any current time, so the first main-thread pass that has any work flags adds
     * the settings flags.
     */
    @JvmField
    var lastSettingsUpdateMs = 0L

    /** The BCM settings AccountInterface.getVoicemailConfig() hands out; fields keep their defaults until set. */
    @JvmField
    val bcmState = BcmState()
    /**
     * Flags waiting for run(), which ORs them into its working flags and sets this back to 0 while
     * holding lock. A non-main thread that finds the store logged out puts its flags back here.
     */
    var pendingWorkFlags = pendingWorkFlags

    /**
     * Monitor guarding running, the reads of pendingWorkFlags and the sleep in waitForWork; kill()
     * and wakeUp() notify it to end a sleep early.
     */
    private val lock = Object()
    /**
     * Instances whose indications updateTheSettings sends after the login and inbox lists. The
     * transcription settings command is added to or removed from it there, according to the
     * current settings.
     */
    private val pendingWorkItems = ArrayList<BaseSubscriber>()

    /**
     * Set to false only by kill(). run() reads it to decide whether to keep looping and whether an
     * exception is worth a notification.
     */
    private var running = true

    /**
     * Registration happens during construction on the main thread; kill() unregisters it. The
     * field is null on every other thread.
     */
    private val cosReceiver = if (isMainThread) CosChangedReceiver().also { it.register() } else null

    /**
     * Both timestamps start at -1 before any value is recorded.
     */
    var lastSyncStartMs = -1L
    var lastSyncEndMs = -1L

    /**
     * The context must be an EngineContext. Any other AppContext throws ClassCastException while
     * the thread is being built.
     */
    private val mailboxState = (context as EngineContext).mailboxState
    /**
     * Uses the same cast as mailboxState, so it too fails for a context that is not an
     * EngineContext.
     */
    val mailboxMonitor = (context as EngineContext).mailboxMonitor
    val pendingCommands = ArrayList<PendingCommand>()

    /**
     * Copied from the mailbox in init and used only in log lines here.
     */
    private val mailboxId: Long

    /**
     * Android account whose automatic-sync and contacts syncability isSyncEnabled reads, and whose
     * contacts syncability updateTheSettings sets.
     */
    private val account = Account(mailboxName, AccountTypes.ACCOUNT_TYPE)
    /**
     * Supplies the delay run() sleeps for (timeUntilNextWork) and any pending error to post. It
     * records success, failure or retry-now after each performWork pass, and whether the thread is
     * active.
     */
    private val syncState = SyncState()

    /**
     * Built once in init. Several lists and work items below hold these same instances, so a
     * command here is shared with them rather than copied.
     */
    private val workItems: SI

    /**
     * Fixed in init. Each list groups the service instances handled at one stage of the server
     * exchange, and some instances appear in more than one list.
     */
    val loginWorkItems: List<BaseSubscriber>
    val inboxWorkItems: List<BaseSubscriber>
    val contactItems: List<BaseSubscriber>
    val callListAllItems: List<BaseSubscriber>
    val callListCfsItems: List<BaseSubscriber>
    val quotaInfoItems: List<BaseSubscriber>
    val syncItems: List<BaseSubscriber>
    val deletedMessageItems: List<BaseSubscriber>
    val subscriberItems: List<BaseSubscriber>
    /**
     * Names three features, while subscriberItems and subscriberFilter carry five subscriber
     * commands.
     */
    val subscriberFeatureList: String
    val subscriberFilter: SubscriberFilter
    val quotaItems: List<BaseSubscriber>
    val icmDeviceConfigName: String
    val cpContactsItems: List<BaseSubscriber>
    val onSwitchItems: List<BaseSubscriber>
    val offSwitchItems: List<BaseSubscriber>

    /**
     * Created only on the main thread and null elsewhere, which is why every acquire and release
     * goes through ?.
     */
    private var wakeLock: PowerManager.WakeLock? = null
    /**
     * Holds every work item performWork runs. It is assigned at the end of init and replaced as a
     * whole by CosChangedReceiver.
     */
    private lateinit var pendingItemSet: WorkItemSet

    init {
        mailboxId = mailbox.mailboxId

        logger.info("SyncThread($id) created for mailbox $mailboxId")
        // The login work items log in again with the token they read as tag.
        tag = pat

        // One CommandContext is shared by every command built below that takes one.
        val commandContext = CommandContext(context, mailboxName)

        // sm and bm are each passed to several commands, so those commands share one instance. sm
        // goes to contactGroups, icm and sendICM; bm goes to accountSettings, inboxMessages and
        // deletedMessages.
        val sm = ContactGroups(commandContext)
        val bm = AccountSettingsCommand(commandContext)

        // Only some of these fields are registered as service instances in this constructor. The
        // mark, delete and send commands, the avatar item and bgDialingPlan are not; the pending
        // list receives the mailbox's own bgDialingPlan instead.
        workItems = SI(
            markAsRead = MarkAsReadCommand(),
            markAsUnread = MarkAsUnreadCommand(),
            toDelete = DeleteCommand(),
            toUndelete = UndeleteCommand(),
            toPermanentDelete = PermanentDeleteCommand(),
            sendTranscriptionSettings = SendTranscriptionSettings (mailbox.subscriberInformation.cos),
            sendNewPasswordOrEmailAddress = SendNewPasswordOrEmailAddress(context, mailbox.subscriberInformation.cos),
            sendMsphSubscriberBaseInformation = SendMsphSubscriberBaseInformation(),
            sendSubscriberBaseInformation = SendSubscriberBaseInformation(),
            contactGroups = sm,
            icm = IcmSubscriber(commandContext, sm),
            sendICM = SendIcmCommand(mailbox.subscriberInformation.cos, sm),
            subscriberDoNotDisturb = SubscriberDoNotDisturbCommand(commandContext),
            subscriberFMFM = SubscriberFmfmCommand(commandContext),
            subscriberFMFMRules = SubscriberRules(commandContext),
            subscriberUncondCallForw = SubscriberUncondCallForwCommand(commandContext),
            subscriberSCANumbers = SubscriberScaNumbers(commandContext),
            sendSubscriberDoNotDisturb = SendSubscriberDoNotDisturbCommand(),
            sendSubscriberFMFM = SendSubscriberFmfmCommand(),
            sendSubscriberUCF = SendSubscriberUcfCommand(),
            subscriberBaseInformation = mailbox.subscriberInformation.msphSubscriberBaseInformation,
            getTranscriptionSettings = SubscriberTranscriptionSettings(commandContext, mailbox.subscriberInformation.cos),
            subscriberCapabilities = SubscriberCapabilitiesParser(commandContext),
            quotaInfo = QuotaInfoCommand(commandContext),
            subscriberCollaborationMeeting = SubscriberCollaborationMeetingCommand(commandContext),
            sendZoomSignUp = SendZoomSignUpCommand(),
            sendMsphSubscriberCollaborationAvatar = AvatarUploadItem(),
            accountSettings = bm,
            inboxMessages = InboxMessagesCommand(commandContext, bm),
            deletedMessages = DeletedMessagesCommand(commandContext, mailbox.subscriberInformation.cos, bm),
            getContacts = GetContactsCommand(commandContext),
            onSwitchBgContacts = BusinessGroupChildrenListSubscriber(commandContext, mailbox.serviceInstances.contacts),
            offSwitchBgContacts = OffSwitchBgContactsCommand(commandContext, mailbox.serviceInstances.contacts),
            callListAll = CallListSubscriber(commandContext, false),
            callListCfs = CallListSubscriber(commandContext, true),
            bgDialingPlan = BgDialingPlanCommand(commandContext)
        )

        // addPendingServiceInstance registers the instance and also queues it, so these two
        // instances also have their indications sent by updateTheSettings.
        addPendingServiceInstance(workItems.accountSettings)
        addPendingServiceInstance(workItems.subscriberBaseInformation)

        // Resolves the account configuration before the remaining instances are added.
        getCpAccount()
        // notifyInstance is the thread's Meta_Global_MetaSphere_Configuration instance.
        addPendingServiceInstance(notifyInstance)

        // Registered but not queued, so updateTheSettings does not send its indication through
        // pendingWorkItems.
        addPendingServiceInstance(workItems.subscriberCapabilities)

        // The work item lists and item sets - these define what synchronisation work is carried out
        // at each stage of interaction with the server.
        // heartbeatInstance is the Msph_Public_Global_Configuration instance fetched after login.
        loginWorkItems = listOf(heartbeatInstance, mailbox.subscriberInformation.session)

        // Holds only the indications instance. updateTheSettings sends this list second, after
        // loginWorkItems; subscriberFilter uses the same instance.
        inboxWorkItems = listOf(
            mailbox.serviceInstances.indications
        )

        // Inside this block add() appends to pendingWorkItems without registering the instance.
        // addServiceInstance still resolves to this thread, because ArrayList has no such method.
        // The five subscriber-information entries are therefore only queued, the config wrapper is
        // both queued and registered, and contacts are only registered.
        with (pendingWorkItems) {
            add(mailbox.subscriberInformation.cos)
            add(mailbox.subscriberInformation.subscriberBCM)
            add(mailbox.subscriberInformation.combinedBaseInformation)
            add(mailbox.subscriberInformation.callTransfer)
            add(mailbox.subscriberInformation.bgDialingPlan)
            // The config wrapper reads from the same class-of-service instance that is also in the
            // pending list.
            val configServiceItem = DevicesNoGreetingInfoHandler(commandContext, mailbox.subscriberInformation.cos)
            // Registering and queuing the wrapper means it takes part both as a service instance
            // and in updateTheSettings' indication pass.
            addServiceInstance(configServiceItem)
            add(configServiceItem)
            // Contacts are registered but not queued. They reach the server through contactItems
            // and cpContactsItems instead.
            addServiceInstance(mailbox.serviceInstances.contacts)
        }
        contactItems = listOf(
            mailbox.serviceInstances.contacts
        )

        // The two call-list subscribers differ only in the boolean, false for callListAll and true
        // for callListCfs. Each is registered and placed in its own one-item list.
        addServiceInstance(workItems.callListAll)
        callListAllItems = listOf(
            workItems.callListAll
        )

        addServiceInstance(workItems.callListCfs)
        callListCfsItems = listOf(
            workItems.callListCfs
        )

        // quotaInfo is registered in the block below and also appears in syncItems, so both lists
        // hold the same instance.
        quotaInfoItems = listOf(
            workItems.quotaInfo
        )

        with (workItems) {
            addServiceInstance(subscriberCollaborationMeeting)
            addServiceInstance(getTranscriptionSettings)
            addServiceInstance(quotaInfo)
            addServiceInstance(inboxMessages)
        }

        // All three entries are registered just above. getTranscriptionSettings is also the item
        // updateTheSettings adds to or removes from pendingWorkItems.
        syncItems = listOf(
            workItems.getTranscriptionSettings,
            workItems.quotaInfo,
            workItems.inboxMessages
        )
        
        addServiceInstance(workItems.deletedMessages)

        deletedMessageItems = listOf(
            workItems.deletedMessages
        )

        with (workItems) {
            addServiceInstance(subscriberDoNotDisturb)
            addServiceInstance(subscriberFMFM)
            addServiceInstance(subscriberFMFMRules)
            addServiceInstance(subscriberUncondCallForw)
            addServiceInstance(subscriberSCANumbers)
        }
        
        // The same five instances registered above, in the same order; subscriberFilter receives
        // them in a different order.
        subscriberItems = listOf(
            workItems.subscriberDoNotDisturb,
            workItems.subscriberFMFM,
            workItems.subscriberFMFMRules,
            workItems.subscriberUncondCallForw,
            workItems.subscriberSCANumbers
        )

        subscriberFeatureList = "SubscriberDoNotDisturb,SubscriberFMFM,SubscriberUncondCallForw"

        // Takes the indications instance first, followed by the five subscriber commands. Its
        // argument order puts FMFM rules and SCA numbers after unconditional call forwarding.
        subscriberFilter = SubscriberFilter(
            mailbox.serviceInstances.indications,
            workItems.subscriberDoNotDisturb, workItems.subscriberFMFM, workItems.subscriberUncondCallForw,
            workItems.subscriberFMFMRules, workItems.subscriberSCANumbers)

        with (workItems) {
            addServiceInstance(contactGroups)
            addServiceInstance(icm)
        }
        
        // Holds contactGroups and icm, which share the sm ContactGroups instance; the quota
        // command itself is in quotaInfoItems.
        quotaItems = listOf(
            workItems.contactGroups,
            workItems.icm
        )

        icmDeviceConfigName = "ICMDeviceConfig"

        with (workItems) {
            addServiceInstance(getContacts)
        }

        // The contacts session comes first: its domain tells the BG contact syncs after it whether
        // this is a BG line.
        cpContactsItems = contactItems + listOf(
            workItems.getContacts
        )

        // The on-switch and off-switch BG contact commands are each registered and placed in their
        // own list for the matching RetryItem below.
        with (workItems) {
            addServiceInstance(onSwitchBgContacts)
        }

        onSwitchItems = listOf(
            workItems.onSwitchBgContacts
        )

        with (workItems) {
            addServiceInstance(offSwitchBgContacts)
        }

        offSwitchItems = listOf(
            workItems.offSwitchBgContacts
        )

        // PARTIAL_WAKE_LOCK keeps the CPU running while work is done, and ON_AFTER_RELEASE resets
        // the user activity timer when the lock is released. The !! throws if the system returns
        // no PowerManager.
        if (isMainThread) {
            wakeLock = ContextCompat.getSystemService(context, PowerManager::class.java)!!
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK or PowerManager.ON_AFTER_RELEASE, TAG_WAKE)
        }

        // All possible work items that we might have to carry out.
        val pi = WorkItemParameters(
            context,
            this,
            mailboxName
        )

        // Every work item gets the same WorkItemParameters. login and forceAuthentication are one
        // class with different names, flag values and final boolean; the login value 16 is the
        // 0x10 bit run() sets when the store is logged out. Each RetryItem takes a name, one flag
        // value and the instance list it syncs. Construction order here does not decide run order,
        // which performWork fixes.
        pendingItemSet = WorkItemSet(
            login = VoicemailLoginTask(
                pi,
                "Login",
                16L,
                34896609288L,
                false
            ),

            forceAuthentication = VoicemailLoginTask(
                pi,
                "ForceAuthentication",
                0x2000000,
                0,
                true
            ),

            sendMsgListCmds = SendMsgListCmdsWorkItem(pi),

            updateSettings = GeneralSettingsUpdater(pi),

            getSession = GetSessionWorkItem(pi),

            jumpCall = JumpCallWorkItem(pi),

            makeCtdCall = MakeCtdCallWorkItem(pi),

            endCtdCall = EndCtdCallWorkItem(pi),

            sendCmdsNoSync = SendCmdsNoSyncWorkItem(pi),

            getCpContacts = RetryItem(pi,
                "GetCpContactsFromServerWorkItem",
                1024L,
                cpContactsItems
            ),

            getOnSwitchBgContacts = RetryItem(pi,
                "GetOnSwitchBgContactsFromServerWorkItem",
                67108864L,
                onSwitchItems
            ),

            getOffSwitchBgContacts = RetryItem(pi,
                "GetOffSwitchBgContactsFromServerWorkItem",
                274877906944L,
                offSwitchItems
            ),

            getICM = GetIcmWorkItem(pi),

            getBCM = GetBcmWorkItem(pi),

            sendICM = SendIcmWorkItem(pi),

            sendBCM = SendBcmWorkItem(pi),

            sendContacts = ContactsUploadWorkItem(pi),

            getQuota = GetQuotaWorkItem(pi),

            syncInbox = SyncInboxWorkItem(pi),

            syncTrash = SyncTrashWorkItem(pi),

            getBodies = GetBodiesWorkItem(pi),

            changePassword = ChangePasswordWorkItem(pi),

            changeSecurityEmail = ChangeSecurityEmailWorkItem(pi),

            uploadCriticalErrorToSas = UploadCriticalErrorToSasWorkItem(pi),

            scheduleMeeting = ScheduleMeetingWorkItem(pi, workItems.subscriberCollaborationMeeting),

            updateZoomSettings = ZoomSettingsUpdateWorkItem(pi,
                this.mailbox.subscriberInformation.session
            ),

            createZoomAccount = CreateZoomAccountWorkItem(pi, workItems.sendZoomSignUp),

            changeAvatar = ChangeAvatarWorkItem(pi,
                workItems.sendMsphSubscriberCollaborationAvatar,
                workRequestManager.avatarRequests
            ),
            
            upliftExecute = UpliftExecuteWorkItem(pi),

            upliftPrepare = UpliftPrepareWorkItem(pi),

            callTransfer = CallTransferWorkItem(pi),

            byodRegister = ByodRegisterWorkItem(pi),

            byodPrepare = ByodPrepareWorkItem(pi),

            monitorCTDCall = MonitorCtdCallWorkItem(pi),

            cometRequest = createCometRequestWorkItem(pi),

            getCallList = GetCallListWorkItem(pi,
                getSettings().isCallListEnabled()
            ),

            changeOutgoingCallerId = ChangeOutgoingCallerIdWorkItem(pi)

        )
    }

    /**
     * Return true if the failure has been dealt with.
     */
    override fun processMessage(errors: JSONObject, siName: String): Boolean {
        logger.info("processMessage: Callback data for indication $siName")

        // Only the first entry of the errors array is examined. A name outside
        // HANDLED_ERROR_INDICATIONS, any other error type, or a body without errors[0].type (a
        // JSONException) all fall through to false.
        if (HANDLED_ERROR_INDICATIONS.contains(siName)) {
            try {
                val type = errors.getJSONArray("errors").getJSONObject(0).getString("type")
                when(type) {
                    "unknownDataType" -> {
                        // On a subscriber indication this error type is not absorbed, and the
                        // method returns false.
                        logger.info("Found unknownDataType on $siName")
                        // Only the global configuration indications are debounced: every second
                        // error is passed along.
                        if (GLOBAL_CONFIG_INDICATIONS.contains(siName)) {
                            // Trace: the first unknownDataType raises the counter to 1 and returns
                            // true; the second raises it to 2, resets it to 0 and falls through to
                            // false so the caller deals with it; the third starts again at 1.
                            unknownDataTypeRetries += 1;
                            if (unknownDataTypeRetries != 2) {
                                return true
                            }
                            unknownDataTypeRetries = 0;
                        }
                    }
                    "noSuchObject" -> {
                        // noSuchObject is absorbed only for subscriber names. On the global
                        // configuration names it returns false.
                        if (SUBSCRIBER_INDICATIONS.contains(siName)) {
                            logger.info("Ignore missing $siName, assume non-CFS line or no BG.")
                            return true;
                        }
                    }
                }

            }catch (e : JSONException) {
            }

        }
        return false
    }

    /**
     * Overrides only to clear the unknownDataType counter, so an error after a success must again
     * occur twice before it is passed on. All indication handling is left to MailboxThread, and
     * the declared exceptions can only come from that call.
     */
    @Throws(NotAllowedException::class, JSONException::class)
    override fun handleIndication(data: JSONObject, siName: String, `object`: JSONObject?, done: Boolean) {
        // Reset our unknownDataType counter if we hit success on getting global settings from the server.
        if (siName == "Msph_Public_Global_Configuration" || siName == "Meta_Global_MetaSphere_Configuration") {
            unknownDataTypeRetries = 0;
        }

        super.handleIndication(data, siName, `object`, done)
    }

    /**
     * Registers ah and queues it for updateTheSettings. ArrayList allows duplicates, so calling
     * this twice with the same instance queues it twice.
     */
    fun addPendingServiceInstance(ah: BaseSubscriber) {
        addServiceInstance(ah)
        pendingWorkItems.add(ah)
    }

    /**
     * Pass the work flags through every work item in turn and return the flags that are left.
     */
    @Throws(InterruptedIOException::class)
    fun performWork(workFlags: Long): Long
    {
        // Each item takes the flags that are left and returns them, so a bit cleared by one item
        // is not seen by later ones. An exception from any item ends the pass, and run() keeps the
        // workFlags it had before the call. The variable holds flags, not a time.
        var nextTime = workFlags

        // The two authentication items run first, before any other server work.
        nextTime = pendingItemSet.login.process(nextTime)
        nextTime = pendingItemSet.forceAuthentication.process(nextTime)
        nextTime = pendingItemSet.updateSettings.process(nextTime)
        nextTime = pendingItemSet.upliftExecute.process(nextTime)
        nextTime = pendingItemSet.upliftPrepare.process(nextTime)
        nextTime = pendingItemSet.callTransfer.process(nextTime)
        nextTime = pendingItemSet.byodRegister.process(nextTime)
        nextTime = pendingItemSet.byodPrepare.process(nextTime)
        nextTime = pendingItemSet.endCtdCall.process(nextTime)
        nextTime = pendingItemSet.makeCtdCall.process(nextTime)
        nextTime = pendingItemSet.monitorCTDCall.process(nextTime)
        nextTime = pendingItemSet.jumpCall.process(nextTime)
        nextTime = pendingItemSet.cometRequest.process(nextTime)
        nextTime = pendingItemSet.sendCmdsNoSync.process(nextTime)
        nextTime = pendingItemSet.sendMsgListCmds.process(nextTime)
        nextTime = pendingItemSet.getSession.process(nextTime)
        // getCpContacts runs before sendContacts and the two BG contact items.
        nextTime = pendingItemSet.getCpContacts.process(nextTime)
        nextTime = pendingItemSet.sendContacts.process(nextTime)
        nextTime = pendingItemSet.getOnSwitchBgContacts.process(nextTime)
        nextTime = pendingItemSet.getOffSwitchBgContacts.process(nextTime)
        nextTime = pendingItemSet.getICM.process(nextTime)
        nextTime = pendingItemSet.getBCM.process(nextTime)
        nextTime = pendingItemSet.sendICM.process(nextTime)
        nextTime = pendingItemSet.sendBCM.process(nextTime)
        // Inbox sync comes before trash sync, quota and fetching message bodies.
        nextTime = pendingItemSet.syncInbox.process(nextTime)
        nextTime = pendingItemSet.syncTrash.process(nextTime)
        nextTime = pendingItemSet.getQuota.process(nextTime)
        nextTime = pendingItemSet.getBodies.process(nextTime)
        nextTime = pendingItemSet.changeSecurityEmail.process(nextTime)
        nextTime = pendingItemSet.changePassword.process(nextTime)
        nextTime = pendingItemSet.uploadCriticalErrorToSas.process(nextTime)
        nextTime = pendingItemSet.getCallList.process(nextTime)
        nextTime = pendingItemSet.createZoomAccount.process(nextTime)
        nextTime = pendingItemSet.updateZoomSettings.process(nextTime)
        nextTime = pendingItemSet.scheduleMeeting.process(nextTime)
        nextTime = pendingItemSet.changeAvatar.process(nextTime)
        // The last item's result is returned directly. Any bit still set stays in run()'s
        // workFlags, and if SyncState asks for no delay while the network is up, the next pass
        // starts without sleeping.
        return pendingItemSet.changeOutgoingCallerId.process(nextTime)
    }

    /**
     * Check that a sync operation requested as a result of the parameters is enabled.
     *
     * @param syncType a bitwise combination of the sync types 0x1, 0x2, 0x4 and 0x8
     * @return True if query is enabled, otherwise returns False
     */
    fun isSyncEnabled(syncType: Int): Boolean {
        // If reading the automatic-sync state throws a RuntimeException, the account is treated as
        // syncable and the per-type checks still decide.
        val accountSyncable = try {
            (ContentResolver.getMasterSyncAutomatically() &&
                    ContentResolver.getSyncAutomatically(account, "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241"))
        } catch (e: RuntimeException) {
            logger.errorWithStack("Hit exception checking account sync", e)
            true
        }

        // Each bit counts only together with its own setting. For example, syncType 0x6 is enabled
        // when any of ICM, BCM or call list is on, or when contacts are on and the account's
        // contacts authority is both syncable and set to sync automatically.
        val enabled = accountSyncable && (
            ((syncType and 0x1) != 0 && getSettings().isTranscriptionEnabled()) ||
            ((syncType and 0x2) != 0 && (getSettings().isIcmEnabled() || getSettings().isBcmEnabled() ||
                    getSettings().isCallListEnabled())) ||
            ((syncType and 0x4) != 0 && getSettings().isContactsEnabled() &&
                    ContentResolver.getIsSyncable(account, ContactsContract.AUTHORITY) > 0 &&
                    ContentResolver.getSyncAutomatically(account, ContactsContract.AUTHORITY)) ||
            ((syncType and 0x8) != 0 && getSettings().isBackgroundSyncEnabled()))

        // Identities (gated by isCallHistoryEnabled, as AppLauncher gates the business SIM) force
        // the 0x8 type on even when the account is not syncable. For example, a
        // syncType of 0x9 with identities enabled returns true regardless of transcription.
        var result: Boolean =
            if (getSettings().isCallHistoryEnabled() && (syncType and 0x8) != 0) true else enabled

        // Background override or keep-alive combined with queued requests in workRequestManager
        // also forces the 0x8 type on, again regardless of accountSyncable.
        if ((getSettings().hasBackgroundOverride() || getSettings().hasBackgroundKeepAlive()) &&
            (syncType and 0x8) != 0 && workRequestManager.pendingRequestCount > 0) {
            result = true
        }

        return result
    }

    /**
     * True when the sync types asked for are not enabled (MessageStore then only refreshes the list).
     */
    fun isPaused(syncType: Int): Boolean = !isSyncEnabled(syncType)

    /**
     * Kill this thread.
     */
    @Throws(InterruptedException::class)
    fun kill(wait: Boolean) {
        logger.info("Kill called on SyncThread($id), wait=$wait")

        // running is cleared and lock notified in one block, so a run() sleeping in waitForWork
        // wakes and sees false. interrupt() reaches the thread when it is busy with work rather
        // than waiting.
        synchronized(lock) {
            running = false
            lock.notify()
            interrupt()
        }

        CommPortalConnection.LOGGER.info("destroy")

        // Each holder is looked up from Koin and shut down, then its instance is cleared, so a
        // later reader finds null rather than a shut-down instance.
        var bh: BrandedInstanceHolder = get<BrandedInstanceHolder.BrandVariantHolder.ResettingVariantHolder>()
        bh.instance?.cancelAndShutdown()
        bh.instance = null
        
        bh = get<BrandedInstanceHolder.BrandVariantHolder.PrimaryVariantHolder>()
        bh.instance?.cancelAndShutdown()
        bh.instance = null

        // Clean up the cos intent listener, of which there may be one on the sync thread.
        cosReceiver?.unregister()

        // join() waits for run() to return. Calling kill(true) on this thread itself would never
        // return.
        if (wait) {
            join()
        }

        logger.info("SyncThread($id) has been requested to exit")
    }

    /* Release the wake lock while sleeping. */
    @SuppressLint("Wakelock")
    @Throws(InterruptedException::class)
    fun waitForWork(time: Long) {
        // Object.wait requires the caller to hold lock, and run() calls this inside
        // synchronized(lock). wait releases the monitor while sleeping, so kill() and wakeUp() can
        // take it. A time of 0 or less waits until notified.
        wakeLock?.release()
        try {
            if (time > 0) {
                lock.wait(time)
            } else {
                lock.wait()
            }
        } finally {
            // Reacquired in finally so the wake lock is held again even after an interrupt,
            // keeping acquire and release paired across the loop.
            wakeLock?.acquire()
        }
    }

    /**
     * Wait for work, retrieve it if necessary, and send indications of any changes.  Continue until
     * kill() is called.
     */
    @SuppressLint("Wakelock")
    override fun run() {
        logger.info("SyncThread($id) running for mailbox $mailboxId")

        // Set when the thread stops on an authentication failure; tells whether the account is blocked.
        var accountBlocked: Boolean? = null

        try {
            // Held while working; released only inside waitForWork and when the thread exits.
            wakeLock?.acquire()

            var keepRunning = synchronized(lock) { running }
            // Carries over between passes: bits left by performWork, or kept after a pass that
            // threw, stay set.
            var workFlags = 0L

            while (keepRunning) {
                var workItemWaitingForSomething = false

                while (keepRunning) {
                    synchronized(lock) {
                        // Retrieve the union of the current flags with any further flags that are waiting
                        // to be processed.
                        workFlags = (workFlags or pendingWorkFlags)
                        pendingWorkFlags = 0
                        workFlags.toString(16)

                        // Work starts only when SyncState asks for no delay and the network is up.
                        // Example: flags 0x10, required 0 and connected break out to work; the
                        // same flags with required 0 while offline sleep in waitForWork(0) until
                        // notified.
                        val required = syncState.timeUntilNextWork()
                        val conn = networkState().isConnected()
                        if (required == 0L && conn) {
                            workItemWaitingForSomething = (workFlags != 0L)
                        } else {
                            if (conn) {
                                // A pending SyncState error is posted when the network is up but a
                                // delay is still running; the !! assumes hasPendingError implies a
                                // message.
                                if (syncState.hasPendingError()) {
                                    val ns = get<NotifyService>()
                                    ns.postError(getMailboxName(), syncState.pendingErrorMessage()!!)
                                }
                            } else {
                                // Not connected: fail the requests that are waiting for the network.
                                if ((workFlags and 0x20000L) != 0L)
                                {
                                    // 2^17 is the change-password bit; its caller is told of the failure.
                                    val request = workRequestManager.getCallInfoValue().sendCallback!!
                                    // The !! requires a sendCallback whenever this bit is set.
                                    // Clearing the bit afterwards means the failure is reported
                                    // only once.
                                    request.onFailure(getContext().getString(R.string.ERROR_NETWORK_ERROR))
                                    workFlags = workFlags and 0x20000L.inv()
                                }

                                if ((workFlags and 0x80000000L) != 0L)
                                {
                                    // 2^31 is the security-email bit; its caller is told of the failure.
                                    val request = workRequestManager.getSecurityInfoValue().sendCallback!!
                                    // Same pattern as the change-password bit: report the network
                                    // error to the caller once, then clear the bit.
                                    request.onFailure(getContext().getString(R.string.ERROR_NETWORK_ERROR))
                                    workFlags = workFlags and 0x80000000L.inv()
                                }
                            }
                        }

                        if (!workItemWaitingForSomething) {

                            // Sleep for the calculated length of time.  We release and re-acquire the wake lock
                            // so that, if we're actually asleep for a long time, we don't needlessly prevent the
                            // device from sleeping.
                            try {
                                logger.info("Sleep for $required")
                                // required can be 0 here when only the network is missing, and
                                // then the wait has no timeout.
                                waitForWork(required)
                                logger.info("Woken up")
                            } catch (e: InterruptedException) {
                            }

                            // The wait is reset after every wake, whether it timed out, was
                            // notified or was interrupted.
                            syncState.resetWait()

                            // conn was read before the sleep, so this clears the error only on a
                            // change from disconnected to connected.
                            if (!conn && networkState().isConnected()) {
                                logger.info("Clearing not-connected error")
                                get<NotifyService>().clearNotConnectedError()
                            }
                        }
                    }

                    // Breaking after the synchronized block ends means performWork runs without
                    // holding lock, so kill() and wakeUp() are never blocked by work in progress.
                    if (workItemWaitingForSomething) {
                        break
                    }
                    keepRunning = running
                }

                if (!keepRunning) {
                    break
                }

                if (isMainThread) {
                    // The login bit is added on top of any work already asked for, so login runs
                    // first in the same performWork pass.
                    if (store.isLoggedOut())
                    {
                        logger.info("Set login flag")
                        workFlags = (workFlags or 0x10L)
                    }

                    // Update all the settings if they haven't been updated for a day
                    if (workFlags != 0L)
                    {
                        val currentTimeMs = getContext().currentTimeMillis()

                        // Example: with lastSettingsUpdateMs at 1,000,000 the threshold is
                        // 87,400,000, and the flags are added only once the clock passes it. The
                        // check runs only when some work flag is already set.
                        val thresholdTimeMs: Long = lastSettingsUpdateMs + 86400000L
                        if (currentTimeMs > thresholdTimeMs)
                        {
                            logger.info("Set UPDATE_SETTINGS flag, workFlags:$workFlags, " +
                                     "currentTimeMs:$currentTimeMs, thresholdTimeMs:$thresholdTimeMs, " +
                                     "lastUpdateSettingsRetrievalTimeMs:$lastSettingsUpdateMs")
                            workFlags = (workFlags or 0x820000008L)
                        }
                    }
                } else if (store.isLoggedOut()) {
                    // Non-main threads hand the work back and ask for a login.
                    logger.info("Non-main thread needs login")
                    // The flags are returned to pendingWorkFlags and the pass is recorded as a
                    // failure with the thread marked inactive. continue restarts the outer loop
                    // without calling performWork.
                    synchronized(this) { pendingWorkFlags = pendingWorkFlags or workFlags }
                    workRequestManager.applyFlags(2097152L)
                    syncState.onFailure("Session required login")
                    syncState.setActive(false)
                    continue
                }

                // Outcomes of a pass: InterruptedIOException and both try-later exceptions record
                // a SyncState failure, and RetryNowException records a retry.
                // ResyncTryLaterException and ResyncException also apply flag 2 through
                // workRequestManager, the latter without touching SyncState.
                // BadCredentialsException is rethrown to leave the loop. Every other caught case
                // ends only this pass.
                try {
                    workFlags.toString(16)
                    workFlags = performWork(workFlags)

                    // Notification of connectivity problems may have been stacked up whilst we were getting
                    // work to do.  Clear them if this is no longer relevant.
                    if (synchronized(lock) { running } ) {
                        get<NotifyService>().clearErrors()
                        get<NotifyService>().clearNotConnectedError()
                    }

                    // Note the fact that all of our work is complete.
                    syncState.onSuccess()
                } catch (e: InterruptedIOException) {
                    logger.warn("SyncThread($id) Interrupted while carrying out work")
                    syncState.onFailure("InterruptedIOException-> " + Log.getStackTraceString(e))
                } catch (e: RetryNowException) {
                    syncState.onRetryNow("RetryNowException-> " + Log.getStackTraceString(e))
                } catch (e: ResyncTryLaterException) {
                    logger.warn("SyncThread($id) Try resync again later")
                    syncState.onFailure("ResyncTryLaterException-> " + Log.getStackTraceString(e))
                    workRequestManager.applyFlags(2L)
                } catch (e: TryLaterException) {
                    logger.warn("SyncThread($id) Problem doing work - try again later")
                    syncState.onFailure("TryLaterException-> " + Log.getStackTraceString(e))
                } catch (e: ResyncException) {
                    logger.errorWithStack("SyncThread($id) Resync Exception - get inbox", e)
                    workRequestManager.applyFlags(2L)
                } catch (e: BadCredentialsException) {
                    logger.errorWithStack("SyncThread($id) Bad credentials", e)
                    // Rethrown so the outer catch treats it as a normal exit and clears the token
                    // with blocked set to false.
                    throw e
                }

                keepRunning = synchronized(lock) { running }
            }
        } catch (e: BadCredentialsException) {
            logger.errorWithStack("SyncThread($id) PAT dropped - normal exit", e)
            accountBlocked = false
        } catch (e: AccountBlockedException) {
            // Sets the flag that the finally block reads to clear the token with blocked set to
            // true.
            logger.errorWithStack("SyncThread($id) Account blocked", e)
            accountBlocked = true
        } catch (e: Throwable) {
            // Any other exception terminates this thread, so post a notification about it.
            if (synchronized(lock) { running }) {
                // Reported only when the thread was not being killed; after kill() the exception
                // is dropped silently.
                logger.errorWithStack("Exception in SyncThread($id), raising notification", e)
                get<NotifyService>().postException(getMailboxName(), e)
            }
        } finally {
            logger.info("SyncThread($id) exit for mailbox $mailboxId")
            // Runs on every exit path. The store drops this thread as owner, the token is
            // invalidated only after a credentials or blocked exit, and the wake lock is released.
            store.removeOwner(this)
            val blocked = accountBlocked
            if (blocked != null) {
                // The blocked flag decides how the mailbox clears the token.
                logger.warn("Clean up auth token")
                mailbox.invalidateAuthToken(false, blocked)
            }
            wakeLock?.release()
            logger.info("SyncThread($id) exit complete")

            if (isMainThread) {
                // Only the main thread reports its exit to the mailbox state.
                getMailboxState().onSyncThreadExit(this)
            }
        }
    }

    /**
     * Report on the progress of the sync, by updating the mailbox and sending an
     * intent.
     *
     * @param type Set to 0 for a trash sync, set to 1 for a mailbox sync.
     */
    fun syncComplete(type: Int) {

        // Any type other than 1 counts as a trash sync. Example: type 1 writes last_mailbox_sync
        // and stale=false, while type 0 writes only last_trash_sync.
        val sync = type == 1
        // The capacity matches the one or two values put below.
        val values = ContentValues(if (sync) 2 else 1)
        // Set the time of the last sync
        values.put(
            if (sync) "last_mailbox_sync" else "last_trash_sync",
            System.currentTimeMillis()
        )

        // If we just sync'd the mailbox, we're now definitely not stale
        if (sync) {
            logger.info("Sync complete for Inbox, reset Stale")
            values.put("stale", false)
        }

        // Write the new sync information back to the mailbox table.
        context.getQueueHolder().mailbox?.saveValues(values)

        // Send a notification to update the UI with the results of our sync
        val syncUri = if (sync) MailboxUris.INBOX_URI else MailboxUris.TRASH_URI
        logger.info("Sync complete, sending EXTRA_SYNC_DONE intent")
        // The intent carries the synced URI as its data and syncdone=true, and goes out through
        // the injected BroadcastSender.
        val changedIntent = Intent("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.MESSAGES_CHANGED", syncUri)
        changedIntent.putExtra("syncdone", true)
        broadcastManagerLazy.value.sendBroadcast(changedIntent)

    }

    /**
     * Update sync items after settings change
     */
    @Throws(ServiceException::class)
    fun updateTheSettings() {
        logger.info("Update the settings")

        // Keeps the transcription settings command queued exactly when transcription is enabled.
        // The while loop removes every copy, because remove drops only the first match.
        if (getSettings().isTranscriptionEnabled()) {
            if (!pendingWorkItems.contains(workItems.getTranscriptionSettings)) {
                pendingWorkItems.add(workItems.getTranscriptionSettings)
            }
        } else {
            while (pendingWorkItems.contains(workItems.getTranscriptionSettings)) {
                pendingWorkItems.remove(workItems.getTranscriptionSettings)
            }
        }

        // fakeValues collects what each settings holder writes. The finally saves whatever was
        // collected even when NotAllowedException stops the sequence part-way, and an empty set is
        // not saved.
        val fakeValues = ContentValues()
        try {
            // Indications go out in order: login items, inbox items, then the pending list. The
            // database writes follow only if all three succeed.
            store.sendServiceIndications(loginWorkItems)
            store.sendServiceIndications(inboxWorkItems)
            store.sendServiceIndications(pendingWorkItems)
            mailbox.subscriberInformation.cos.writeToDatabase(fakeValues)
            notifyInstance.putSettings(fakeValues)
            mailbox.subscriberInformation.subscriberBCM.putValues(fakeValues)
            mailbox.subscriberInformation.combinedBaseInformation.putValues(fakeValues)
            mailbox.subscriberInformation.callTransfer.putSettings(fakeValues)
            mailbox.subscriberInformation.bgDialingPlan.putSettings(fakeValues)
            mailbox.subscriberInformation.msphSubscriberBaseInformation.writeToContentValues(fakeValues)
        } catch (e: NotAllowedException) {
            logger.warn("Account not allowed")
        } finally {
            if (fakeValues.size() != 0) {
                mailbox.saveValues(fakeValues)
            }
        }

        // Put all the new settings in place
        getSettings().refreshCosSettings(context, mailboxName)
        // Contacts syncability follows the setting: 1 when contacts are enabled and 0 otherwise.
        // isSyncEnabled reads this for the 0x4 type.
        if (getSettings().isContactsEnabled()) {
            ContentResolver.setIsSyncable(
                account,
                ContactsContract.AUTHORITY, 1
            )
        } else {
            ContentResolver.setIsSyncable(
                account,
                ContactsContract.AUTHORITY, 0
            )
        }

        if (getSettings().isCallHistoryEnabled()) {
            // The identity refresh runs in a new IO coroutine and is not awaited, so the broadcast
            // below can go out before it finishes.
            CoroutineScope(Dispatchers.IO).launch { syncTaskLazy.value.refreshIdentities() }
        }

        // Send an indication to anybody who cares that new settings are available.
        val settingsChangedIntent = Intent("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.SETTINGS_CHANGED")
        broadcastManagerLazy.value.sendBroadcast(settingsChangedIntent)
    }

    override fun toString() = mailboxName

    /**
     * Ends a waitForWork sleep early without changing running. The loop then re-reads
     * pendingWorkFlags and the SyncState delay.
     */
    fun wakeUp() {
        synchronized(lock) {
            lock.notify()
        }
    }

    fun getCpAccount() = cpAccountLazy.value

    fun getSettings() = settingsLazy.value

    fun getMailboxState() = mailboxState

    fun getLogger() = logger


    fun networkState() = networkStateLazy.value

    fun getWorkItems() = workItems

    companion object {
        /**
         * The class's fully qualified name, used as the wake lock tag.
         */
        @JvmField
        val TAG_WAKE: String = MailboxSyncThread::class.java.name

        /**
         * This list must stay the union of GLOBAL_CONFIG_INDICATIONS and SUBSCRIBER_INDICATIONS. A
         * name missing here is never checked by processMessage.
         */
        @JvmField
        val HANDLED_ERROR_INDICATIONS = listOf("Msph_Public_Global_Configuration",
            "Meta_Global_MetaSphere_Configuration",
            "SubscriberBCM",
            "Meta_Subscriber_BaseInformation",
            "Meta_Subscriber_CallTransfer",
            "Meta_BusinessGroup_DialingPlan")

        /**
         * The names whose unknownDataType errors processMessage counts and passes on only every
         * second time.
         */
        @JvmField
        val GLOBAL_CONFIG_INDICATIONS = listOf("Msph_Public_Global_Configuration",
            "Meta_Global_MetaSphere_Configuration")

        /**
         * The names whose noSuchObject errors processMessage absorbs by returning true.
         */
        @JvmField
        val SUBSCRIBER_INDICATIONS = listOf(
            "SubscriberBCM",
            "Meta_Subscriber_BaseInformation",
            "Meta_Subscriber_CallTransfer",
            "Meta_BusinessGroup_DialingPlan")
    }
}
